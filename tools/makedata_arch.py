#!/usr/bin/env python3
"""Writes the sprite archetype data into src/main/resources (Python 3 standard library only).

Use:  python3 tools/makedata_arch.py

Every sprite is a plain rectangle (sprite ids 1315 to 1345, ArchetypeCache.isRectSprite), so no
character images (aggregates /9 to /d) are needed: each character's image bit set is empty.

Formats, as the readers parse them (big-endian, DataInputStream):
- /216 (ArchetypeCache.init; the counts are fixed in the code, not stored):
  1 palette: s16 n, n bytes (PLTE patch);
  5 x s16 pack sizes (getResourceId);
  791 tints: s16 tint sprite id, s8 palette (-1 = none);
  1315 image sprites: s16 tint index, u8 flag (SpriteImage flag, & 4 swaps w/h), u8 aux;
  31 rect sprites (ids 1315 + i): s32 colour (-1 = invisible), s16 width, s16 height,
     u8 flag (a -1 rect whose flag equals ArchetypeStore.lastAction marks a box: 1 = hit box
     used by ArchetypeStore.initSlot in place of the bounds (none here), 2 = shot origin used by
     startSlot(2, ...));
  1 spritemap: s16 m, m x (s16 sprite, s16 offset).
- /217 + a for archetype a (ArchetypeCache.loadArchetype2), file name = hex of 0x217 + a:
  s16 L layers, each: s8 P parts, P x (s16 sprite, s16 x, s16 y);
  s16 F frames, each: s8 N layer slots, N x (s16 layer, s16 x, s16 y);
  s16 A animations, each: s8 K frames, K x (s16 frame, s16 duration / 10 ms);
  s8 C characters, each: bit set (u16 size in bits, u16 count of set bits, (size + 7) / 8 bytes,
     bit i = image sprite i, BitSetUtil.readBitSet), s8 palette (spritemap index; -1 = none, which
     character 0 must have, since its layer slots hold sprite ids).
  Slots are drawn from the last to the first, so slot 0 lies on top; the lists below are written
  bottom first and reversed on output.

The ids are described for the level data in the comments below (anim = sequence number).
"""

import os
import struct

from makedata import GLYPHS

# ---------------------------------------------------------------------------------------------
# Rectangle sprites: name -> (colour, width, height, flag). Sprite id = 1315 + position.
# ---------------------------------------------------------------------------------------------

INVISIBLE = -1
RECTS = [
    ('ROW', 0x003300, 120, 13, 0),      # menu row
    ('LINE', 0xAADD00, 120, 1, 0),      # menu row edge
    ('MARK', 0xAADD00, 3, 13, 0),       # menu cursor mark
    ('PANEL', 0x405060, 44, 12, 0),     # HUD weapon panel
    ('AMMO', 0xFFD040, 3, 7, 0),        # round
    ('PIP_DIM', 0x505050, 3, 6, 0),     # HUD bar pip, spent
    ('PIP_LIT', 0x40FF40, 3, 6, 0),     # HUD bar pip, left
    ('WHITE', 0xFFFFFF, 7, 7, 0),       # medkit, flash
    ('GRENADE', 0x508030, 5, 5, 0),
    ('BAR_BG', 0x800000, 20, 3, 0),     # health/timer bar background
    ('BAR_SEG', 0x00E000, 2, 3, 0),     # health bar segment
    ('TIMER_SEG', 0xFFA000, 2, 3, 0),   # timer bar segment
    ('BODY_P', 0x3070FF, 12, 12, 0),    # player
    ('BODY_E', 0xD03030, 12, 12, 0),    # enemy soldier
    ('BODY_E2', 0x802020, 14, 14, 0),   # heavy enemy
    ('GUN_V', 0x202020, 2, 6, 0),
    ('GUN_H', 0x202020, 6, 2, 0),
    ('BOOT', 0x503820, 3, 3, 0),
    ('BULLET_P', 0xFFFF80, 3, 3, 0),
    ('BULLET_E', 0xFF2020, 3, 3, 0),
    ('FIRE', 0xFF8000, 8, 8, 0),
    ('SMOKE', 0x707070, 12, 12, 0),
    ('EXIT', 0x00C000, 16, 16, 0),
    ('CRATE', 0x8B5A2B, 12, 12, 0),
    ('TREE', 0x1E6420, 12, 12, 0),
    ('SAND', 0xC2B280, 16, 6, 0),
    ('SKIN', 0xE0B080, 12, 12, 0),
    ('MUZZLE', INVISIBLE, 1, 1, 2),     # shot origin (startSlot(2, ...))
    ('SPARE', INVISIBLE, 1, 1, 0),      # unused
    ('PIXEL', 0xAADD00, 2, 2, 0),       # title letters
    ('BLANK36', INVISIBLE, 36, 36, 0),  # hidden portrait
]
RECT_COUNT = 31
IMAGE_SPRITES = 1315
TINTS = 791
RECT_ID = dict((name, IMAGE_SPRITES + i) for i, (name, _, _, _, _) in enumerate(RECTS))
assert len(RECTS) == RECT_COUNT


def be(fmt, *values):
    return struct.pack('>' + fmt, *values)


def res_cache_tables():
    """/216: the shared tables ArchetypeCache.init reads."""
    out = bytearray()
    out += be('h', 0)                               # palette 0: empty patch
    out += be('hhhhh', 609, 0, 0, 0, 0)             # pack sizes: every tint in pack 0
    for _ in range(TINTS):
        out += be('hb', 0, -1)                      # tint sprite 0, no palette
    for _ in range(IMAGE_SPRITES):
        out += be('hBB', 0, 0, 0)                   # unused: no image sprites
    for name, colour, w, h, flag in RECTS:
        out += be('ihhB', colour, w, h, flag)
    out += be('h', 0)                               # spritemap 0: empty
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# Archetypes. An animation is a list of (frame, ms); a frame is a list of (rect name, x, y),
# bottom first. Every rect an archetype uses becomes one layer holding that rect at (0, 0).
# ---------------------------------------------------------------------------------------------

class Archetype:
    def __init__(self):
        self.anims = []

    def anim(self, frames, ms=None):
        """frames: one frame (list of parts) or a list of (frame, ms) pairs."""
        if ms is not None:
            frames = [(frames, ms)]
        self.anims.append(frames)
        return len(self.anims) - 1

    def data(self):
        layers = []
        frames = []
        anims = []
        for anim in self.anims:
            seq = []
            for parts, ms in anim:
                slots = []
                for name, x, y in reversed(parts):
                    if name not in layers:
                        layers.append(name)
                    slots.append((layers.index(name), x, y))
                assert len(slots) <= 127, 'a frame holds at most 127 layer slots (s8)'
                if slots not in frames:
                    frames.append(slots)
                seq.append((frames.index(slots), ms // 10))
            anims.append(seq)
        out = bytearray(be('h', len(layers)))
        for name in layers:
            out += be('b', 1) + be('hhh', RECT_ID[name], 0, 0)
        out += be('h', len(frames))
        for slots in frames:
            out += be('b', len(slots))
            for layer, x, y in slots:
                out += be('hhh', layer, x, y)
        out += be('h', len(anims))
        for seq in anims:
            out += be('b', len(seq))
            for frame, ticks in seq:
                out += be('hh', frame, ticks)
        # One character, no images, no palette.
        out += be('b', 1)
        out += be('HH', IMAGE_SPRITES, 0) + bytes((IMAGE_SPRITES + 7) // 8)
        out += be('b', -1)
        return bytes(out)


# Directions in DirectionHelper mode 0 order: 0 up (angle 0), 1 right, 2 down, 3 left.
UP, RIGHT, DOWN, LEFT = range(4)


def soldier(body, h, d, step=None):
    """A soldier seen from above: body 2h x 2h centred, a gun stripe from the centre to the edge
    facing d with the shot origin at its tip and, while walking (step 0 or 1), one boot showing at
    the back edge. Nothing sticks out of the body, so the bounds (the collision box) stay the
    centred body square in every direction and frame."""
    gun = {UP: ('GUN_V', 1, -h), RIGHT: ('GUN_H', h - 6, 1),
           DOWN: ('GUN_V', -3, h - 6), LEFT: ('GUN_H', -h, -3)}[d]
    muzzle = {UP: (1, -h), RIGHT: (h - 1, 1), DOWN: (-3, h - 1), LEFT: (-h, -3)}[d]
    parts = [(body, -h, -h), gun]
    if step is not None:
        boots = {UP: [(-4, h - 3), (1, h - 3)], DOWN: [(1, -h), (-4, -h)],
                 RIGHT: [(-h, -4), (-h, 1)], LEFT: [(h - 3, -4), (h - 3, 1)]}[d]
        bx, by = boots[step]
        parts.append(('BOOT', bx, by))
    parts.append(('MUZZLE',) + muzzle)
    return parts


def add_soldier(a, body, h):
    """Adds idle 0-3, walking 4-7 (per direction), hit, dead; returns the first id."""
    first = len(a.anims)
    for d in range(4):
        a.anim(soldier(body, h, d), 1000)
    for d in range(4):
        a.anim([(soldier(body, h, d, 0), 150), (soldier(body, h, d, 1), 150)])
    idle = soldier(body, h, DOWN)
    a.anim([(idle, 80), (idle + [('WHITE', -3, -3)], 80)])
    a.anim([(body, -h, -h), ('GUN_H', -3, -1), ('BOOT', -h, -h), ('BOOT', h - 3, h - 3)], 1000)
    return first


def centred(name, w, h):
    return (name, -(w // 2), -(h // 2))


def arch_player():
    """Archetype 0: player, player shots, effects. 0-3 idle up/right/down/left, 4-7 walking,
    8 hit, 9 dead, 10 bullet, 11 muzzle flash, 12 explosion, 13 impact."""
    a = Archetype()
    add_soldier(a, 'BODY_P', 6)
    a.anim([centred('BULLET_P', 3, 3)], 1000)
    a.anim([([centred('FIRE', 8, 8), centred('BULLET_P', 3, 3)], 50),
            ([centred('BULLET_P', 3, 3)], 50)])
    a.anim([([centred('FIRE', 8, 8), centred('BULLET_P', 3, 3)], 100),
            ([centred('SMOKE', 12, 12), centred('FIRE', 8, 8)], 100),
            ([centred('SMOKE', 12, 12)], 100)])
    a.anim([([centred('BULLET_P', 3, 3)], 60), ([centred('BULLET_E', 3, 3)], 60)])
    return a


def arch_enemies():
    """Archetype 1: 0-9 soldier (as the player's 0-9), 10-19 heavy, 20 enemy bullet, 21 turret."""
    a = Archetype()
    add_soldier(a, 'BODY_E', 6)
    add_soldier(a, 'BODY_E2', 7)
    a.anim([centred('BULLET_E', 3, 3)], 1000)
    a.anim([centred('SMOKE', 12, 12), ('GUN_V', -1, 0), ('MUZZLE', -1, 5)], 1000)
    return a


def arch_objects():
    """Archetype 2: 0 exit (blinks), 1 crate, 2 tree, 3 sandbags, 4 rubble, 5 medkit, 6 ammo box,
    7 grenade, 8 objective flag."""
    a = Archetype()
    exit_a = [centred('EXIT', 16, 16)]
    exit_b = exit_a + [centred('WHITE', 7, 7)]
    a.anim([(exit_a, 300), (exit_b, 300)])
    a.anim([centred('CRATE', 12, 12)], 1000)
    a.anim([('TREE', -9, -6), ('TREE', -3, -9), ('TREE', -3, -3)], 1000)
    a.anim([('SAND', -8, -6), ('SAND', -8, 0)], 1000)
    a.anim([centred('SMOKE', 12, 12), ('BOOT', -4, -3), ('BOOT', 2, 1), ('GUN_H', -2, 3)], 1000)
    medkit = [centred('WHITE', 7, 7), centred('BULLET_E', 3, 3)]
    a.anim(medkit, 1000)
    ammo_box = [centred('CRATE', 12, 12), ('AMMO', -4, -3), ('AMMO', -1, -3), ('AMMO', 2, -3)]
    a.anim(ammo_box, 1000)
    a.anim([centred('GRENADE', 5, 5)], 1000)
    a.anim(exit_b, 1000)
    return a


def bar(segment, count):
    return [('BAR_BG', -10, -1)] + [(segment, -10 + 2 * i, -1) for i in range(count)]


def arch_hud():
    """Archetype 5: HUD. 0 ammo icon, 1 panel (primary), 2 panel (secondary), 3 pip drawn past
    the amount, 4 pip drawn within it, 5 bar end, 6-8 and 11 item icons (medkit, grenade, ammo
    box, objective), 9 health bar (10 frames, SparkEffect), 10 panel without ammo, 12 secondary
    ammo icon, 13 timer bar (10 frames, FlameEffect). Panel and icons are centred on the origin,
    ammo icons and pips start at it (their width is the step)."""
    a = Archetype()
    panel = [centred('PANEL', 44, 12)]
    rifle = [('GUN_H', -18, -1), ('GUN_H', -12, -1), ('BOOT', -6, -2)]
    a.anim([('AMMO', 0, -3), ('MUZZLE', 3, 0)], 1000)                       # 0
    a.anim(panel + rifle, 1000)                                             # 1
    a.anim(panel + [('GRENADE', -12, -2)], 1000)                            # 2
    a.anim([('MUZZLE', 0, 0), ('PIP_DIM', 1, -3), ('MUZZLE', 4, 0)], 1000)  # 3
    a.anim([('MUZZLE', 0, 0), ('PIP_LIT', 1, -3), ('MUZZLE', 4, 0)], 1000)  # 4
    a.anim([('GUN_V', -1, -3)], 1000)                                       # 5
    a.anim([centred('WHITE', 7, 7), centred('BULLET_E', 3, 3)], 1000)       # 6
    a.anim([centred('GRENADE', 5, 5)], 1000)                                # 7
    a.anim([centred('CRATE', 12, 12), ('AMMO', -4, -3), ('AMMO', -1, -3), ('AMMO', 2, -3)], 1000)
    a.anim([(bar('BAR_SEG', 10 - f), 100) for f in range(10)])              # 9
    a.anim(panel + rifle + [('BULLET_E', -2, -1)], 1000)                    # 10
    a.anim([centred('EXIT', 16, 16), centred('WHITE', 7, 7)], 1000)         # 11
    a.anim([('GRENADE', 0, -2), ('MUZZLE', 5, 0)], 1000)                    # 12
    a.anim([(bar('TIMER_SEG', k + 1), 100) for k in range(10)])             # 13
    return a


# The header is the width of the screen (176): IntroScreen shows it at x 0 and MessageHud.slideIn
# centres it, so both place it alike only when it spans the screen.
HEADER_WIDTH = 176
TITLE = 'COD6'


def text_width(text):
    return sum(len(GLYPHS[c].split()[0]) * 2 + 2 for c in text) - 2


def title(text, x, y):
    """The text in the data font's 5 x 7 glyphs, one 2 x 2 PIXEL part per ink dot."""
    parts = []
    for c in text:
        rows = GLYPHS[c].split()
        for r, line in enumerate(rows):
            for col, v in enumerate(line):
                if v == '#':
                    parts.append(('PIXEL', x + col * 2, y + r * 2))
        x += len(rows[0]) * 2 + 2
    return parts


def arch_menu():
    """Archetype 7: 0 header bar with the title (MessageHud; page 17 shows it alone), 1 row,
    2 selected row (MenuList cursor), 3 row.
    Rows are drawn at the text position; the row rectangle is drawn last, so MenuList reads its
    x (-3) as the text pad and its width as the text width."""
    a = Archetype()
    header = [('ROW', 0, 1), ('ROW', 56, 1), ('ROW', 0, 8), ('ROW', 56, 8),
              ('LINE', 0, 0), ('LINE', 56, 0), ('LINE', 0, 21), ('LINE', 56, 21)]
    header += title(TITLE, (HEADER_WIDTH - text_width(TITLE)) // 2, 4)
    a.anim([(header + [('MARK', 4, 5), ('MARK', HEADER_WIDTH - 7, 5)], 500), (header, 500)])
    row = [('ROW', -3, -1)]
    a.anim(row, 1000)
    a.anim([('LINE', -3, -2), ('LINE', -3, 12), ('MARK', -7, -1)] + row, 1000)
    a.anim(row, 1000)
    return a


def portrait(background, helmet, talking):
    t = dict((name, w) for name, _, w, _, _ in RECTS)[background]
    steps = (0, (36 - t) // 2, 36 - t)
    parts = [(background, x, y) for y in steps for x in steps]
    parts += [('SKIN', 6, 10), ('SKIN', 18, 10), ('SKIN', 6, 22), ('SKIN', 18, 22)]
    parts += [(helmet, 6, 4), (helmet, 18, 4), ('BOOT', 11, 18), ('BOOT', 22, 18)]
    closed = parts + [('GUN_H', 15, 26)]
    opened = parts + [('GUN_H', 15, 25), ('GUN_H', 15, 27)]
    return [(closed, 200), (opened, 200)] if talking else [(closed, 1000)]


def arch_portraits():
    """Archetype 8: CombatView animator, anim = seqIndex + 1. 0 hidden, 1 commander (talks),
    2 soldier (talks), 3 enemy officer (talks). 36 x 36 from the origin."""
    a = Archetype()
    a.anim([('BLANK36', 0, 0)], 1000)
    a.anim(portrait('SMOKE', 'CRATE', True))
    a.anim(portrait('SMOKE', 'TREE', True))
    a.anim(portrait('BODY_E2', 'SMOKE', True))
    return a


ARCHETYPES = {
    0: arch_player,
    1: arch_enemies,
    2: arch_objects,
    5: arch_hud,
    7: arch_menu,
    8: arch_portraits,
}

RESOURCES = {
    '216': res_cache_tables,
}
for _a, _fn in ARCHETYPES.items():
    RESOURCES['%x' % (0x217 + _a)] = (lambda fn: lambda: fn().data())(_fn)


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    outdir = os.path.join(root, 'src', 'main', 'resources')
    os.makedirs(outdir, exist_ok=True)
    for name in sorted(RESOURCES):
        with open(os.path.join(outdir, name), 'wb') as f:
            f.write(RESOURCES[name]())


if __name__ == '__main__':
    main()
