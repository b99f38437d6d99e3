#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources (Python 3 standard library only).

Use:  python3 tools/makedata.py      (from the repository root, or from anywhere)

Every resource is one function returning its bytes; RESOURCES maps the file name (the lowercase
hex id the game asks for, see ResourceLoader2.openStream) to that function, and main() writes
them all. To add a resource, write a function and add a line to RESOURCES (entries of an
aggregate go into its entry table, e.g. AGG6_ENTRIES).

All numbers are big-endian, as DataInputStream reads them.

Formats, as the readers parse them:
- Aggregate "/<hex aggId>" (ResourceLoader2.loadAggregate): u16 flags (0x8000 = ids step from a
  u16 base, 0x4000 = int offsets), u16 n, [u16 base], n x ([u16 id] u16|s32 offset), s32 end.
  Offsets are absolute file positions, entries lie back to back in id order. Written here
  without stepping and with u16 offsets (int offsets when the file passes 64 KB).
- /e entry 0x1FA (ResourceLoader2.init): s32 N, N x s32 idTable; u8 L; L x (UTF code, UTF name,
  s32 group). group & 0x7FFF is the aggregate holding that language's strings.
- Strings 0x21FFxxxx: entry xxxx of the current language's aggregate, raw UTF-8 (getString).
- Font (BitmapFont 0x0200010703000106): /107 PNG sheet, /106 data: 4 bytes skip, u8 baseline,
  u8 height, s8 spacing, 1 byte skip, u16 R, u16 S, UTF of R codes (sorted), R x (s16 x, s16 y,
  s8 w, s8 h, s8 bearingX, s8 bearingY, s8 advance, pad), UTF of S codes, S x (code, width).
- Images: PNG (SpriteImage -> Image.createImage).
- Sounds 0x0Bxxxxxx: MIDI (SoundManager, "audio/midi").
"""

import os
import struct
import zlib

# ---------------------------------------------------------------------------------------------
# Strings. Id -> meaning (where it is used); the texts below are ours, short and plain.
#
#  0x101-0x105  text-entry character sets: digits, lower case, upper case, symbols, punctuation
#               (GameStateMachine.loadStrings -> Input.*Chars)
#  0x10A  game title                        (about page, template arg %0s)
#  0x10B  "Play": main menu item (action 1016) and level-select page title (page 9)
#  0x10E  about line                        (about page, %3s)
#  0x10F  about line                        (about page, %4s)
#  0x110  "Main menu": pause menu item -> page 7 (quit confirm)
#  0x111  "Paused": pause menu title (page 2)
#  0x112  loading text (CreditsScroller typewriter, needs >= 3 chars); also the label of the
#         debug "unlock stages" item (action 1013) of the cheat settings page 3
#  0x114  "Reset progress": settings item -> page 14
#  0x115  about line                        (about page, %2s)
#  0x116  page 7 text: quit to the main menu?    (left 0x12E -> 1002, right 0x12B -> -2)
#  0x117  page 8 text: exit the game?            (left 0x12E -> 1001, right 0x12B -> -2)
#  0x119  page 14 text: delete saved progress?   (left 0x12E -> 1011, right 0x12B -> -3)
#  0x11A  page 10 text: restart the mission?     (left 0x12E -> 1006, right 0x12B -> -2)
#  0x11B  "Settings" menu item -> page -3
#  0x11C  "Help" menu item -> page 6
#  0x11D  "About" menu item -> page 5
#  0x11E  "Exit" main menu item -> page 8 (also read as Input.extraChars)
#  0x11F  "Resume" pause menu item (action 1005)
#  0x120  "Restart" pause menu item -> page 10
#  0x121  page 12 text: mission failed, retry?   (left 0x12E -> 1006, right 0x12B -> 1002)
#  0x122  page 13 text: mission complete, next?  (left 0x12E -> 1010, right 0x12B -> 1002)
#  0x125  page 15 text: game complete            (left 0x12A -> 1002)
#  0x126  "Sound: on"  (sound toggle 1003 while on; sound prompt item -> 1007 sound on)
#  0x127  "Sound: off" (sound toggle 1003 while off; sound prompt item -> 1008 sound off)
#  0x128  "Vibration: on"  (toggle 1004 while on)
#  0x129  "Vibration: off" (toggle 1004 while off)
#  0x12A  left soft key: select / OK (lists, game complete; GameDialogs.messageKeyFor >= 1000)
#  0x12B  right soft key: No (confirm pages; messageKeyFor 1001 and < 1000)
#  0x12C  right soft key: Back (lists, pause menu -> resume, in game: GameController countdown)
#  0x12D  right soft key of the main menu: Exit (-> page 8)
#  0x12E  left soft key: Yes (confirm pages)
#  0x12F  about, cheats build only (after the build tag, %5s)
#  0x132-0x13B  level-select items, levels 1-10 (actions 2000-2009)
#  0x13C-0x145  level briefings, MessageBox.show(0x13C + stage) when a level starts
#  0x1FE  in game: "press 5" prompt under the briefing (MessageBox.paint)
#  0x1FF  main menu item, trial only: buy the full game -> page -5
#  0x204  main menu item, upsell only: more games -> page -4 (blinks, MenuList.hiddenLabel)
#  0x205  page 6 text: help
#  0x206  trial only: the Play label (GameEngine.loadConfig puts it into the main menu), and
#         the head line of the trial page -7 (as version C does)
#  0x208  trial only: line under the page 17 screen (GameStateMachine.paint)
#  0x211  page 5 text: about template, %0s title, %1s version (MIDlet-Version), %2s %3s %4s
#         lines, %5s cheats build tag + 0x12F or ""
#  Text pages shown by GameDialogs.showText for negative pages (their ids are not in the
#  program yet; chosen here, version C holds the same texts under other ids):
#  0x207  page -5 (trial): buy the full game?        (1014)
#  0x20B  pages -6/-8 (trial over): buy the full game? (1001 / 1014)
#  0x20C  page -4 (upsell): get more games?           (1009)
#  0x20D  page -4, other wap type: "%0s" = the address
#  0x20E  page -7 line: plays left, %0s
#  0x20F  page -7 line: time limit in seconds, %0s
#  0x210  page -7 line: missions in the trial, %0s
# ---------------------------------------------------------------------------------------------

LANGUAGES = [
    # (code for Glu-Locale, name shown in the language list, strings aggregate id)
    ("en", "English", 0x1),
    ("fr", "Fran\u00e7ais", 0x2),
]

BRIEF_EN = [
    "Cross the border post. Move with the arrow keys, fire with 5.",
    "Clear the village and reach the bridge.",
    "Hold the bridge until the road is clear.",
    "Find the way through the forest camp.",
    "Get into the harbour and reach the docks.",
    "Take the radio station.",
    "Follow the rail line to the depot.",
    "Break through the city blocks.",
    "Storm the fortress gate.",
    "Reach the command post and end the war.",
]
BRIEF_FR = [
    "Franchissez le poste fronti\u00e8re. D\u00e9placez-vous avec les fl\u00e8ches, tirez avec 5.",
    "Nettoyez le village et atteignez le pont.",
    "Tenez le pont jusqu'\u00e0 ce que la route soit libre.",
    "Trouvez le chemin \u00e0 travers le camp de la for\u00eat.",
    "Entrez dans le port et atteignez les quais.",
    "Prenez la station radio.",
    "Suivez la voie ferr\u00e9e jusqu'au d\u00e9p\u00f4t.",
    "Percez \u00e0 travers les quartiers de la ville.",
    "Prenez d'assaut la porte de la forteresse.",
    "Atteignez le poste de commandement et finissez la guerre.",
]

STRINGS = {
    0x101: ("0123456789", "0123456789"),
    0x102: ("abcdefghijklmnopqrstuvwxyz",
            "abcdefghijklmnopqrstuvwxyz\u00e0\u00e2\u00e7\u00e9\u00e8\u00ea\u00eb\u00ee\u00ef\u00f4\u00f9\u00fb\u00fc"),
    0x103: ("ABCDEFGHIJKLMNOPQRSTUVWXYZ",
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c0\u00c2\u00c7\u00c9\u00c8\u00ca\u00cb\u00ce\u00cf\u00d4\u00d9\u00db\u00dc"),
    0x104: ("!?@#$%&*()-+=/", "!?@#$%&*()-+=/"),
    0x105: (".,:;'\"", ".,:;'\""),
    0x10A: ("COD6", "COD6"),
    0x10B: ("Play", "Jouer"),
    0x10E: ("Controls: arrows or 2 4 6 8 to move, 5 to fire.",
            "Commandes : fl\u00e8ches ou 2 4 6 8 pour bouger, 5 pour tirer."),
    0x10F: ("Art and sound: placeholders.", "Images et sons : provisoires."),
    0x110: ("Main menu", "Menu principal"),
    0x111: ("Paused", "Pause"),
    0x112: ("Loading...", "Chargement..."),
    0x114: ("Reset progress", "Effacer la progression"),
    0x115: ("A mobile action game.", "Un jeu d'action mobile."),
    0x116: ("Quit to the main menu?", "Revenir au menu principal ?"),
    0x117: ("Exit the game?", "Quitter le jeu ?"),
    0x119: ("Delete all saved progress?", "Effacer toute la progression ?"),
    0x11A: ("Restart this mission?", "Recommencer cette mission ?"),
    0x11B: ("Settings", "Options"),
    0x11C: ("Help", "Aide"),
    0x11D: ("About", "\u00c0 propos"),
    0x11E: ("Exit", "Quitter"),
    0x11F: ("Resume", "Reprendre"),
    0x120: ("Restart", "Recommencer"),
    0x121: ("Mission failed. Try again?", "Mission \u00e9chou\u00e9e. R\u00e9essayer ?"),
    0x122: ("Mission complete! Go on to the next mission?",
            "Mission r\u00e9ussie ! Passer \u00e0 la suivante ?"),
    0x125: ("Congratulations! You have completed every mission.",
            "F\u00e9licitations ! Vous avez termin\u00e9 toutes les missions."),
    0x126: ("Sound: on", "Son : oui"),
    0x127: ("Sound: off", "Son : non"),
    0x128: ("Vibration: on", "Vibreur : oui"),
    0x129: ("Vibration: off", "Vibreur : non"),
    0x12A: ("OK", "OK"),
    0x12B: ("No", "Non"),
    0x12C: ("Back", "Retour"),
    0x12D: ("Exit", "Quitter"),
    0x12E: ("Yes", "Oui"),
    0x12F: ("Cheats on.", "Codes actifs."),
    0x1FE: ("Press 5", "Appuyez sur 5"),
    0x1FF: ("Buy full game", "Acheter le jeu"),
    0x204: ("More games", "Plus de jeux"),
    0x205: ("Move: arrow keys or 2 4 6 8.\nFire: 5 or the centre key.\n"
            "Pause: right soft key.\nComplete a mission to unlock the next one.",
            "Bouger : fl\u00e8ches ou 2 4 6 8.\nTirer : 5 ou la touche centrale.\n"
            "Pause : touche droite.\nTerminez une mission pour d\u00e9bloquer la suivante."),
    0x206: ("Free trial", "Essai gratuit"),
    0x207: ("Buy the full game now?", "Acheter le jeu complet maintenant ?"),
    0x208: ("Trial version", "Version d'essai"),
    0x20B: ("Your free trial is over. Buy the full game?",
            "Votre essai est termin\u00e9. Acheter le jeu complet ?"),
    0x20C: ("Get more games now?", "Voir plus de jeux maintenant ?"),
    0x20D: ("More games: %0s", "Plus de jeux : %0s"),
    0x20E: ("Plays left: %0s", "Parties restantes : %0s"),
    0x20F: ("Time limit: %0s s", "Temps limite : %0s s"),
    0x210: ("Missions: %0s", "Missions : %0s"),
    0x211: ("%0s\nVersion %1s\n\n%2s\n%3s\n%4s\n%5s", "%0s\nVersion %1s\n\n%2s\n%3s\n%4s\n%5s"),
}
for _n in range(10):
    STRINGS[0x132 + _n] = ("Mission %d" % (_n + 1), "Mission %d" % (_n + 1))
    STRINGS[0x13C + _n] = ("Mission %d\n\n%s" % (_n + 1, BRIEF_EN[_n]),
                           "Mission %d\n\n%s" % (_n + 1, BRIEF_FR[_n]))

# ---------------------------------------------------------------------------------------------
# Font: our own 5x7 pixel font. Rows run from the cap line (row 0) to the baseline (row 6);
# rows 7 and 8 are descenders. Two more rows above row 0 hold accents on capitals, so a glyph
# cell is 11 rows with the baseline 9 rows down. '#' = ink.
# ---------------------------------------------------------------------------------------------

GLYPHS = {
    'A': ".###. #...# #...# ##### #...# #...# #...#",
    'B': "####. #...# #...# ####. #...# #...# ####.",
    'C': ".###. #...# #.... #.... #.... #...# .###.",
    'D': "####. #...# #...# #...# #...# #...# ####.",
    'E': "##### #.... #.... ####. #.... #.... #####",
    'F': "##### #.... #.... ####. #.... #.... #....",
    'G': ".###. #...# #.... #.### #...# #...# .####",
    'H': "#...# #...# #...# ##### #...# #...# #...#",
    'I': "### .#. .#. .#. .#. .#. ###",
    'J': "..### ...#. ...#. ...#. ...#. #..#. .##..",
    'K': "#...# #..#. #.#.. ##... #.#.. #..#. #...#",
    'L': "#.... #.... #.... #.... #.... #.... #####",
    'M': "#...# ##.## #.#.# #.#.# #...# #...# #...#",
    'N': "#...# #...# ##..# #.#.# #..## #...# #...#",
    'O': ".###. #...# #...# #...# #...# #...# .###.",
    'P': "####. #...# #...# ####. #.... #.... #....",
    'Q': ".###. #...# #...# #...# #.#.# #..#. .##.#",
    'R': "####. #...# #...# ####. #.#.. #..#. #...#",
    'S': ".#### #.... #.... .###. ....# ....# ####.",
    'T': "##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..",
    'U': "#...# #...# #...# #...# #...# #...# .###.",
    'V': "#...# #...# #...# #...# #...# .#.#. ..#..",
    'W': "#...# #...# #...# #.#.# #.#.# #.#.# .#.#.",
    'X': "#...# #...# .#.#. ..#.. .#.#. #...# #...#",
    'Y': "#...# #...# .#.#. ..#.. ..#.. ..#.. ..#..",
    'Z': "##### ....# ...#. ..#.. .#... #.... #####",
    'a': "..... ..... .###. ....# .#### #...# .####",
    'b': "#.... #.... #.##. ##..# #...# #...# ####.",
    'c': "..... ..... .###. #.... #.... #...# .###.",
    'd': "....# ....# .##.# #..## #...# #...# .####",
    'e': "..... ..... .###. #...# ##### #.... .###.",
    'f': "..##. .#..# .#... ###.. .#... .#... .#...",
    'g': "..... ..... .#### #...# #...# #...# .#### ....# .###.",
    'h': "#.... #.... #.##. ##..# #...# #...# #...#",
    'i': ".#. ... ##. .#. .#. .#. ###",
    'j': "...# .... ..## ...# ...# ...# ...# #..# .##.",
    'k': "#.... #.... #..#. #.#.. ##... #.#.. #..#.",
    'l': "##. .#. .#. .#. .#. .#. ###",
    'm': "..... ..... ##.#. #.#.# #.#.# #...# #...#",
    'n': "..... ..... #.##. ##..# #...# #...# #...#",
    'o': "..... ..... .###. #...# #...# #...# .###.",
    'p': "..... ..... ####. #...# #...# #...# ####. #.... #....",
    'q': "..... ..... .#### #...# #...# #...# .#### ....# ....#",
    'r': "..... ..... #.##. ##..# #.... #.... #....",
    's': "..... ..... .#### #.... .###. ....# ####.",
    't': ".#... .#... ###.. .#... .#... .#..# ..##.",
    'u': "..... ..... #...# #...# #...# #..## .##.#",
    'v': "..... ..... #...# #...# #...# .#.#. ..#..",
    'w': "..... ..... #...# #...# #.#.# #.#.# .#.#.",
    'x': "..... ..... #...# .#.#. ..#.. .#.#. #...#",
    'y': "..... ..... #...# #...# #...# #...# .#### ....# .###.",
    'z': "..... ..... ##### ...#. ..#.. .#... #####",
    '0': ".###. #...# #..## #.#.# ##..# #...# .###.",
    '1': "..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.",
    '2': ".###. #...# ....# ...#. ..#.. .#... #####",
    '3': "##### ...#. ..#.. ...#. ....# #...# .###.",
    '4': "...#. ..##. .#.#. #..#. ##### ...#. ...#.",
    '5': "##### #.... ####. ....# ....# #...# .###.",
    '6': "..##. .#... #.... ####. #...# #...# .###.",
    '7': "##### ....# ...#. ..#.. .#... .#... .#...",
    '8': ".###. #...# #...# .###. #...# #...# .###.",
    '9': ".###. #...# #...# .#### ....# ...#. .##..",
    '!': "# # # # # . #",
    '"': "#.# #.#",
    '#': ".#.#. .#.#. ##### .#.#. ##### .#.#. .#.#.",
    '$': "..#.. .#### #.#.. .###. ..#.# ####. ..#..",
    '%': "##... ##..# ...#. ..#.. .#... #..## ...##",
    '&': ".##.. #..#. #.#.. .#... #.#.# #..#. .##.#",
    "'": "# #",
    '(': "..# .#. #.. #.. #.. .#. ..#",
    ')': "#.. .#. ..# ..# ..# .#. #..",
    '*': "..... ..#.. #.#.# .###. #.#.# ..#.. .....",
    '+': "..... ..#.. ..#.. ##### ..#.. ..#.. .....",
    ',': ".. .. .. .. .. .# .# #.",
    '-': ".... .... .... ####",
    '.': ". . . . . # #",
    '/': "....# ....# ...#. ..#.. .#... #.... #....",
    ':': ". . # . . # .",
    ';': ".. .. .# .. .. .# .# #.",
    '<': "...# ..#. .#.. #... .#.. ..#. ...#",
    '=': ".... .... #### .... ####",
    '>': "#... .#.. ..#. ...# ..#. .#.. #...",
    '?': ".###. #...# ....# ...#. ..#.. ..... ..#..",
    '@': ".###. #...# #.### #.#.# #.### #.... .###.",
    '[': "### #.. #.. #.. #.. #.. ###",
    '\\': "#.... #.... .#... ..#.. ...#. ....# ....#",
    ']': "### ..# ..# ..# ..# ..# ###",
    '^': "..#.. .#.#. #...#",
    '_': "..... ..... ..... ..... ..... ..... ..... #####",
    '`': "#. .#",
    '{': "..# .#. .#. #.. .#. .#. ..#",
    '|': "# # # # # # #",
    '}': "#.. .#. .#. ..# .#. .#. #..",
    '~': "..... ..... .#... #.#.# ...#.",
}

# Accents: two rows, centred above the letter (rows -2,-1 on capitals, rows 0,1 on lower case).
ACCENTS = {
    'acute': ["..#", ".#."],
    'grave': ["#..", ".#."],
    'circ': [".#.", "#.#"],
    'uml': ["#.#", "..."],
}
DOTLESS_I = "... ... ##. .#. .#. .#. ###"
ACCENTED = {
    # char: (base letter, accent)
    '\u00e0': ('a', 'grave'), '\u00e2': ('a', 'circ'), '\u00e4': ('a', 'uml'),
    '\u00e9': ('e', 'acute'), '\u00e8': ('e', 'grave'), '\u00ea': ('e', 'circ'), '\u00eb': ('e', 'uml'),
    '\u00ee': ('i', 'circ'), '\u00ef': ('i', 'uml'),
    '\u00f4': ('o', 'circ'), '\u00f6': ('o', 'uml'),
    '\u00f9': ('u', 'grave'), '\u00fb': ('u', 'circ'), '\u00fc': ('u', 'uml'),
    '\u00c0': ('A', 'grave'), '\u00c2': ('A', 'circ'),
    '\u00c9': ('E', 'acute'), '\u00c8': ('E', 'grave'), '\u00ca': ('E', 'circ'), '\u00cb': ('E', 'uml'),
    '\u00ce': ('I', 'circ'), '\u00cf': ('I', 'uml'),
    '\u00d4': ('O', 'circ'),
    '\u00d9': ('U', 'grave'), '\u00db': ('U', 'circ'), '\u00dc': ('U', 'uml'),
}
CEDILLA = {'\u00e7': 'c', '\u00c7': 'C'}

FONT_TOP = 2            # accent rows above the cap line
FONT_CELL_H = 11        # rows -2 .. 8
FONT_BASELINE = 9       # cell top to baseline
FONT_SPACING = 1        # added after every glyph
FONT_SPACE_ADVANCE = 2  # space: no ink, 2 + spacing = 3 px
# TextScroller steps lines by getHeight() - 10 and MessageHud/MenuList use getHeight() as a line:
# 21 gives text pages an 11 px line pitch, exactly one glyph cell.
FONT_HEIGHT = 21
WHITE = (255, 255, 255, 255)


def glyph_rows(ch):
    """Returns the glyph of ch as 11 rows of equal width ('#'/'.'), cell row 0 = accent row."""
    if ch in ACCENTED:
        base, accent = ACCENTED[ch]
        rows = (DOTLESS_I if base == 'i' else GLYPHS[base]).split()
    elif ch in CEDILLA:
        rows = GLYPHS[CEDILLA[ch]].split()
        accent = None
    else:
        rows = GLYPHS[ch].split()
        accent = None
    width = max(len(r) for r in rows)
    cell = ['.' * width for _ in range(FONT_CELL_H)]
    for i, r in enumerate(rows):
        cell[FONT_TOP + i] = r.ljust(width, '.')
    if accent is not None:
        top = 0 if ch.isupper() else FONT_TOP
        pad = (width - 3) // 2
        for i, r in enumerate(ACCENTS[accent]):
            line = list(cell[top + i])
            for j, c in enumerate(r):
                if c == '#':
                    line[pad + j] = '#'
            cell[top + i] = ''.join(line)
    if ch in CEDILLA:
        pad = (width - 3) // 2
        for i, r in enumerate(["..#", ".##"]):
            cell[FONT_TOP + 7 + i] = ('.' * pad + r).ljust(width, '.')
    return cell


def font_chars():
    chars = [chr(c) for c in range(33, 127)] + list(ACCENTED) + list(CEDILLA)
    return sorted(set(chars) | {' '})


# ---------------------------------------------------------------------------------------------
# Small helpers: PNG, canvas, aggregate, MIDI.
# ---------------------------------------------------------------------------------------------

def png(width, height, pixels):
    """RGBA 8-bit PNG; pixels is a list of rows of (r, g, b, a)."""
    raw = bytearray()
    for row in pixels:
        raw.append(0)
        for p in row:
            raw.extend(p)

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF))

    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9))
            + chunk(b'IEND', b''))


class Canvas:
    def __init__(self, width, height, color=(0, 0, 0, 0)):
        self.width = width
        self.height = height
        self.pixels = [[color] * width for _ in range(height)]

    def set(self, x, y, color):
        if 0 <= x < self.width and 0 <= y < self.height:
            self.pixels[y][x] = color

    def fill(self, x, y, w, h, color):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.set(xx, yy, color)

    def frame(self, x, y, w, h, color):
        self.fill(x, y, w, 1, color)
        self.fill(x, y + h - 1, w, 1, color)
        self.fill(x, y, 1, h, color)
        self.fill(x + w - 1, y, 1, h, color)

    def text(self, s, x, y, color, scale=1):
        """Draws s with the built-in font; (x, y) is the top of the glyph cells."""
        for ch in s:
            if ch == ' ':
                x += (FONT_SPACE_ADVANCE + FONT_SPACING) * scale
                continue
            cell = glyph_rows(ch)
            for r, line in enumerate(cell):
                for c, v in enumerate(line):
                    if v == '#':
                        self.fill(x + c * scale, y + r * scale, scale, scale, color)
            x += (len(cell[0]) + FONT_SPACING) * scale

    def text_width(self, s, scale=1):
        w = 0
        for ch in s:
            w += (FONT_SPACE_ADVANCE if ch == ' ' else len(glyph_rows(ch)[0])) + FONT_SPACING
        return w * scale

    def png(self):
        return png(self.width, self.height, self.pixels)


def aggregate(entries):
    """entries: list of (id, bytes), written in ascending id order."""
    entries = sorted(entries)
    n = len(entries)
    for use_ints in (False, True):
        header = 4 + n * 2 + n * (4 if use_ints else 2) + 4
        total = header + sum(len(d) for _, d in entries)
        if use_ints or total <= 0xFFFF:
            break
    out = bytearray(struct.pack('>HH', 0x4000 if use_ints else 0, n))
    pos = header
    for rid, data in entries:
        out += struct.pack('>H', rid & 0x7FFF)
        out += struct.pack('>i' if use_ints else '>H', pos)
        pos += len(data)
    out += struct.pack('>i', pos)
    for _, data in entries:
        out += data
    return bytes(out)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def vlq(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, 0x80 | (n & 0x7F))
        n >>= 7
    return bytes(out)


def midi(notes, program=0, tempo=500000):
    """Format 0 MIDI, one channel; notes: list of (note or None for a rest, length in ticks)."""
    track = bytearray()
    track += vlq(0) + b'\xff\x51\x03' + struct.pack('>I', tempo)[1:]
    track += vlq(0) + bytes([0xC0, program])
    wait = 0
    for note, length in notes:
        if note is None:
            wait += length
            continue
        track += vlq(wait) + bytes([0x90, note, 100])
        track += vlq(length) + bytes([0x80, note, 0])
        wait = 0
    track += vlq(wait) + b'\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + bytes(track))


# ---------------------------------------------------------------------------------------------
# Resources, one function each.
# ---------------------------------------------------------------------------------------------

def res_init_table():
    """/e entry 0x1FA: id table (no 0x06xxxxxx ids are used) and the languages."""
    out = bytearray(struct.pack('>i', 0))
    out += struct.pack('>B', len(LANGUAGES))
    for code, name, group in LANGUAGES:
        out += utf(code) + utf(name) + struct.pack('>i', group)
    return bytes(out)


def res_agg_e():
    return aggregate([(0x1FA, res_init_table())])


def res_strings(lang):
    return aggregate([(sid, texts[lang].encode('utf-8')) for sid, texts in STRINGS.items()])


def font_layout():
    """Glyph sheet placement: list of (char, x, y, width, cell rows)."""
    chars = [c for c in font_chars() if c != ' ']
    cols = 16
    cellw = 6
    placed = []
    for i, ch in enumerate(chars):
        cell = glyph_rows(ch)
        placed.append((ch, (i % cols) * cellw, (i // cols) * FONT_CELL_H, len(cell[0]), cell))
    sheet_w = cols * cellw
    sheet_h = ((len(chars) + cols - 1) // cols) * FONT_CELL_H
    return placed, sheet_w, sheet_h


def res_font_sheet():
    """/107: white glyphs on a transparent sheet."""
    placed, w, h = font_layout()
    c = Canvas(w, h)
    for ch, x, y, gw, cell in placed:
        for r, line in enumerate(cell):
            for col, v in enumerate(line):
                if v == '#':
                    c.set(x + col, y + r, WHITE)
    return c.png()


def res_font_data():
    """/106: metrics for the /107 sheet. Space is a regular glyph without ink."""
    placed, _, _ = font_layout()
    glyphs = [(' ', 0, 0, 0, FONT_SPACE_ADVANCE)] + [(ch, x, y, gw, gw) for ch, x, y, gw, _ in placed]
    glyphs.sort()
    out = bytearray(b'\0\0\0\0')
    out += struct.pack('>BBbbHH', FONT_BASELINE, FONT_HEIGHT, FONT_SPACING, 0, len(glyphs), 0)
    out += utf(''.join(g[0] for g in glyphs))
    for ch, x, y, gw, adv in glyphs:
        out += struct.pack('>hhbbbbbb', x, y, gw, FONT_CELL_H if gw else 0, 0, 0, adv, 0)
    out += utf('')
    return bytes(out)


DARK = (0x00, 0x33, 0x00, 255)      # the language list's highlight colours
LIGHT = (0xAA, 0xDD, 0x00, 255)
BLACK = (0, 0, 0, 255)


def res_splash():
    """/209: splash logo, 96 x 40 (SplashScreen shows 60, then 79 px of it, then all)."""
    c = Canvas(96, 40, BLACK)
    c.frame(0, 0, 96, 40, LIGHT)
    c.frame(2, 2, 92, 36, DARK)
    c.fill(6, 8, 48, 24, DARK)
    c.text("COD", 8, 7, LIGHT, 2)
    c.fill(60, 8, 19, 24, LIGHT)
    c.text("6", 64, 7, BLACK, 2)
    return c.png()


def res_frame():
    """/201: dialog frame, 8 square 8 px tiles stacked: TL, TR, BL, BR, top, left, right, bottom."""
    t = 8
    c = Canvas(t, t * 8, BLACK)
    ring = [DARK, LIGHT, DARK]

    def dist(tile, x, y):
        far = t - 1
        return {0: min(x, y), 1: min(far - x, y), 2: min(x, far - y), 3: min(far - x, far - y),
                4: y, 5: x, 6: far - x, 7: far - y}[tile]

    for tile in range(8):
        for y in range(t):
            for x in range(t):
                d = dist(tile, x, y)
                if d < len(ring):
                    c.set(x, tile * t + y, ring[d])
    return c.png()


def res_arrow():
    """/202: menu scroll arrow, pointing up (the lists flip it for the lower one)."""
    c = Canvas(9, 5)
    for row in range(5):
        c.fill(4 - row, row, row * 2 + 1, 1, LIGHT)
    return c.png()


def res_title():
    """/6 entry 0x1FD: the image page shown after the splash (page 16), 128 x 64."""
    c = Canvas(128, 64, BLACK)
    c.frame(0, 0, 128, 64, DARK)
    c.frame(1, 1, 126, 62, LIGHT)
    c.frame(2, 2, 124, 60, DARK)
    title = "COD6"
    c.text(title, (128 - c.text_width(title, 3)) // 2 + 2, 15, LIGHT, 3)
    return c.png()


AGG6_ENTRIES = {
    0x1FD: res_title,
}


def res_agg6():
    return aggregate([(rid, fn()) for rid, fn in AGG6_ENTRIES.items()])


# Sounds: menu music, splash jingle, and short effects for the ids the game plays
# (0x1D6 + code of CommandDispatcher, 0 to 12; 0x1D6 is also the briefing sound).
C4, D4, E4, F4, G4, A4, B4, C5 = 60, 62, 64, 65, 67, 69, 71, 72


def res_menu_music():
    """/1fc: main menu music."""
    return midi([(C4, 48), (E4, 48), (G4, 48), (C5, 96), (None, 24), (G4, 48), (E4, 48), (C4, 96)],
                program=48)


def res_splash_sound():
    """/200: splash jingle."""
    return midi([(G4, 24), (C5, 24), (E4 + 12, 72)], program=56)


def res_effect(n):
    def fn():
        return midi([(48 + n * 2, 24), (52 + n * 2, 24)], program=115 if n % 2 else 0)
    fn.__doc__ = "/%x: short sound effect" % (0x1D6 + n)
    return fn


RESOURCES = {
    'e': res_agg_e,
    '6': res_agg6,
    '106': res_font_data,
    '107': res_font_sheet,
    '201': res_frame,
    '202': res_arrow,
    '209': res_splash,
    '1fc': res_menu_music,
    '200': res_splash_sound,
}
for _i, (_code, _name, _group) in enumerate(LANGUAGES):
    RESOURCES['%x' % _group] = (lambda lang: lambda: res_strings(lang))(_i)
for _n in range(13):
    RESOURCES['%x' % (0x1D6 + _n)] = res_effect(_n)


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    outdir = os.path.join(root, 'src', 'main', 'resources')
    os.makedirs(outdir, exist_ok=True)
    for name in sorted(RESOURCES):
        with open(os.path.join(outdir, name), 'wb') as f:
            f.write(RESOURCES[name]())


if __name__ == '__main__':
    main()
