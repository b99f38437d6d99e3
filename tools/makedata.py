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
- /216 (ArchetypeCache.init; the counts are fixed in the code, not stored):
  1 palette: s16 n, n bytes (PLTE patch);
  5 x s16 pack sizes (getResourceId);
  791 tints: s16 tint sprite id, s8 palette (-1 = none);
  1315 image sprites: s16 tint index, u8 flag (SpriteImage flag, & 4 swaps w/h), u8 aux;
  31 rect sprites (ids 1315 + i): s32 colour (-1 = invisible), s16 width, s16 height,
     u8 flag (a -1 rect whose flag equals ArchetypeStore.markerFlag marks a box: 1 = hit box
     used by ArchetypeStore.initSlot in place of the bounds (none here), 2 = shot origin used by
     findSlotMarker(2, ...));
  1 spritemap: s16 m, m x (s16 sprite, s16 offset).
- /217 + a for archetype a (ArchetypeCache.loadArchetype), file name = hex of 0x217 + a:
  s16 L layers, each: s8 P parts, P x (s16 sprite, s16 x, s16 y);
  s16 F frames, each: s8 N layer slots, N x (s16 layer, s16 x, s16 y);
  s16 A animations, each: s8 K frames, K x (s16 frame, s16 duration / 10 ms);
  s8 C characters, each: bit set (u16 size in bits, u16 count of set bits, (size + 7) / 8 bytes,
     bit i = image sprite i, BitSetUtil.readBitSet), s8 palette (spritemap index; -1 = none, which
     character 0 must have, since its layer slots hold sprite ids).
  Slots are drawn from the last to the first, so slot 0 lies on top; the lists below are written
  bottom first and reversed on output.
"""

import os
import struct
import zlib

# ---------------------------------------------------------------------------------------------
# Strings. Id -> meaning (where it is used); the texts below are ours, short and plain.
#
#  0x101-0x105  text-entry character sets: digits, lower case, upper case, symbols, punctuation
#               (GameStateMachine.loadStrings -> KeyInput.*Chars)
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
#  0x11E  "Exit" main menu item -> page 8 (also read as KeyInput.extraChars)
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
#  0x146 + k  scene texts, k = the text byte of a scene's TextLayer / ScrollTextPanel keyframe:
#         0x146 level 0 scene title (typed out), 0x147 its narration (scrolls up a bottom band)
#  0x14F + k  dialog pages, k = a step of command 36 (CombatView.showPhaseMessage): 0x14F-0x151
#         the level 0 dialog, one page each
#  0x1FE  in game: "press 5" prompt under the briefing (MessageBox.paint)
#  0x1FF  main menu item, trial only: buy the full game -> page -5
#  0x204  main menu item, upsell only: more games -> page -4 (blinks, MenuList.hiddenLabel)
#  0x205  page 6 text: help
#  0x206  trial only: the Play label (GameEngine.loadConfig puts it into the main menu), and
#         the head line of the trial page -7
#  0x208  trial only: line under the page 17 screen (GameStateMachine.paint)
#  0x211  page 5 text: about template, %0s title, %1s version (MIDlet-Version), %2s %3s %4s
#         lines, %5s cheats build tag + 0x12F or ""
#  Text pages shown by GameDialogs.showText for negative pages (GameManager.showMessage):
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
STRINGS.update({
    0x146: ("Border post, 06:00", "Poste fronti\u00e8re, 6 h 00"),
    0x147: ("The enemy holds the border post. Our sergeant goes in alone, before dawn.",
            "L'ennemi tient le poste fronti\u00e8re. Notre sergent y entre seul, avant l'aube."),
    0x14F: ("Sergeant, this is the border post. Enemy riflemen hold every room.",
            "Sergent, voici le poste fronti\u00e8re. Des tireurs ennemis tiennent chaque salle."),
    0x150: ("Move with the arrow keys and fire with 5. Keep an eye on your health bar.",
            "D\u00e9placez-vous avec les fl\u00e8ches et tirez avec 5. Surveillez votre sant\u00e9."),
    0x151: ("Reach the green exit in the far corner. Good luck.",
            "Atteignez la sortie verte dans le coin oppos\u00e9. Bonne chance."),
})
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


# ---------------------------------------------------------------------------------------------
# Archetypes: /216 (ArchetypeCache.init) and /217 + a (ArchetypeCache.loadArchetype).
#
# Every sprite is a plain rectangle (sprite ids 1315 to 1345, ArchetypeCache.isRectSprite), so no
# character images (aggregates /9 to /d) are needed: each character's image bit set is empty.
# The ids are described for the level data in the comments below (anim = sequence number).
# ---------------------------------------------------------------------------------------------

# Rectangle sprites: name -> (colour, width, height, flag). Sprite id = 1315 + position.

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
    ('MUZZLE', INVISIBLE, 1, 1, 2),     # shot origin (findSlotMarker(2, ...))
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
    """Archetype 5: HUD. 0 ammo icon, 1 panel (primary), 2 panel (secondary), 3 pip drawn within
    the amount, 4 pip drawn past it, 5 bar end, 6-8 and 11 item icons (medkit, grenade, ammo
    box, objective), 9 health bar (10 frames, SparkEffect), 10 panel without ammo, 12 secondary
    ammo icon, 13 timer bar (10 frames, FlameEffect). Panel and icons are centred on the origin,
    ammo icons and pips start at it (their width is the step)."""
    a = Archetype()
    panel = [centred('PANEL', 44, 12)]
    rifle = [('GUN_H', -18, -1), ('GUN_H', -12, -1), ('BOOT', -6, -2)]
    a.anim([('AMMO', 0, -3), ('MUZZLE', 3, 0)], 1000)                       # 0
    a.anim(panel + rifle, 1000)                                             # 1
    a.anim(panel + [('GRENADE', -12, -2)], 1000)                            # 2
    a.anim([('MUZZLE', 0, 0), ('PIP_LIT', 1, -3), ('MUZZLE', 4, 0)], 1000)  # 3
    a.anim([('MUZZLE', 0, 0), ('PIP_DIM', 1, -3), ('MUZZLE', 4, 0)], 1000)  # 4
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


# ---------------------------------------------------------------------------------------------
# World tables /20a (TableData.load, read by CharacterManager.initialize).
#
# Layout: s16 P, X, Y, G, E; P x (s16 parent type, s16 handler); X x s16 first Y entry of each
# handler; Y x (s16 action - 89, s16 first group); G x (s16 slot type 0-88, s16 offset into E);
# E x s16 arguments. A handler's Y entries run to the next handler's first one, an entry's groups
# to the next entry's first group. An actor's action queue starts as [handler of its type]; an
# action runs the groups of the first queued handler that lists it. A group of type 0-31 adds (or
# resets) that component and copies SlotTable.slotSizes[type + 32] - 1 arguments into it
# (ARGC below; -32767 = keep); a group of type 32-88 runs that command with its arguments.
# MapLayer.readObjects and the decoration code read zs[i + 1] after a setup entry (action 0) of
# a map object's handler, so such an entry must not be the last Y entry: the director's comes last.
#
# Types (id: parent, handler; what it is):
#   0: -1, none; root.        1, 2, 3, 16: 0, none; unused (ids the code tests stay free).
#   4: 0, none; enemies (LayerLoader spawns their descendants at load; they tick while on screen).
#   5: 0, none; level directors (CommandDispatcher lets them schedule sounds while inactive).
#   6-15: 5, DIRECTOR; director of level 0-9 (GameController.startLevel allocates type 6 + level);
#      type 6 (level 0) has DIRECTOR0: DIRECTOR's setup plus a scene and a dialog.
#   17: 0, EXIT; level exit.            18: 0, PLAYER; the player (fixed id in the code).
#   (handlers WALK_UP, WALK_RIGHT, WALK_DOWN, WALK_LEFT have no type: the player's walk states)
#   19: 0, PBULLET; player shot tracer. 20: 0, EBULLET; enemy shot tracer.
#   21: 4, SOLDIER; enemy rifleman.
#
# Actions (id: who; what runs):
#   89 setup (spawnCharacter), every handler:
#      DIRECTOR: 6 ActionSet (keeps it spawned off screen); 72 queue archetypes (0,0) player,
#        (1,0) enemies, (2,0) objects, (5,0) HUD, (7,0) menus ((8,0) is queued by the code).
#      DIRECTOR0: as DIRECTOR; 73 loads scene 0 (/1e5) into SlotPool (its tracks queue their
#        archetypes when GameController.startLevel runs SlotPool.updateAll).
#      PLAYER: 27 sprite (arch 0); 11 animation; 12 movement (sin-table angles); 13 facing (idle
#        anims 0-3; after 12, whose setup turns it up); 9 body (touches type 17, stops at
#        walls); 15 health 8; 30 health bar; 25 HUD (ItemActionHandler: shows the panel, its
#        pips the health); 17 rifle (hits at once for 1, tracer type 19); 8 target finder (nearest on-screen type 4 in sight); 5 camera; 74 keys go to it.
#      SOLDIER: 27 sprite (arch 1); 11; 13 facing; 9 body; 15 health 3; 30 health bar; 17 rifle
#        (every ~1 s of game time, 1 damage, tracer type 20; before 8 so the 174 of its first
#        search finds it); 8 target finder (the player, in sight).
#      PBULLET / EBULLET: 27 (arch 0 anim 10 / arch 1 anim 20); 11; 18 path mover (flies to the
#        shot's end, set by PathFollower).
#      EXIT: 27 (arch 2); 11 anim 0; 9 body (only touched, never moves).
#   96 first overlap with a type-17 actor (MovementCommands), PLAYER: 49 -> level won (104).
#   98 health 0 (UnitStatHelper): PLAYER: 48 -> level lost (103); SOLDIER: 46 removes it.
#   108 / 129 FIRE pressed / released, PLAYER: 44 rifle on / 45 rifle off.
#   109-112 RIGHT, LEFT, DOWN, UP pressed, PLAYER: 54 pushes WALK_RIGHT, _LEFT, _DOWN, _UP over
#      PLAYER in the action queue (after running 90 of, and popping, a WALK_x already there).
#   89 / 90 WALK_x: 39 walking anims (base 4), 38 speed and heading / 38 speed 0, 39 idle anims.
#   130-133 RIGHT, LEFT, DOWN, UP released, WALK_x: its own key: 55 runs its 90 and pops it;
#      the other keys: nothing (an empty entry), so rolling from one key to the next keeps going.
#   174 / 175 target found / lost (TargetFinder), SOLDIER: 44 fire / 45 hold fire.
#   207 path end (PathMover), PBULLET / EBULLET: 46 removes it.
#   231 briefing closed (MessageBox, to the director), DIRECTOR0: 16 sort 0 (drawn last, on top);
#      28 scene marker, mode 1 (drawn at the screen centre; also keeps the director on screen);
#      4 ModeController (scene 0, flag 0: plays once, hides the HUD, 5 skips it after 300 ms).
#   209 scene ended or skipped (ModeController), DIRECTOR0: 63 removes the marker 28; 36 opens
#      the dialog: CombatView with the portrait of archetype 8, pages 0x14F + 0, 1, 2 (5 pages on).
# Keys (StatusFlagNotifier): bit 4 + i of KeyInput.activeKeys sends 108 + i on press and 129 + i
# on release to KeyInput.trackedObject; FIRE and 5 set bit 4, RIGHT/6 bit 5, LEFT/4 bit 6,
# DOWN/8 bit 7, UP/2 bit 8 (KeyInput.toKeyMask).
# Speeds are per game ms (GameController.tick gives the world half the frame time): a movement
# speed s moves s * 16 / 2^20 px per ms; a path mover scale k moves k / 2^16 px per ms.
# ---------------------------------------------------------------------------------------------

# Arguments each component type takes from E (SlotTable.slotSizes[type + 32] - 1).
ARGC = {0: 0, 1: 4, 2: 1, 3: 0, 4: 2, 5: 4, 6: 0, 7: 1, 8: 4, 9: 3, 10: 4, 11: 4, 12: 3, 13: 3,
        14: 5, 15: 5, 16: 1, 17: 6, 18: 7, 19: 2, 20: 4, 21: 3, 22: 2, 23: 1, 24: 3, 25: 0,
        26: 0, 27: 4, 28: 1, 29: 2, 30: 1, 31: 0}

T_EXIT, T_PLAYER, T_PBULLET, T_EBULLET, T_SOLDIER = 17, 18, 19, 20, 21
A_PLAYER, A_ENEMIES, A_OBJECTS, A_HUD, A_MENUS = 0, 1, 2, 5, 7   # archetypes (see above)
WALK_SPEED = 8000       # player, about 60 px/s
SHOT_SPEED = 20000      # tracer path mover scale, about 150 px/s
SCENE_INTRO = 0         # scene /1e5 + 0 (see Scenes below)
DIALOG_PAGES = [0, 1, 2]    # dialog texts 0x14F + k (CombatView: up to three, -1 = none)
COMMANDER = 0           # dialog portrait: archetype 8 animation COMMANDER + 1


def sprite(arch, anim, base=None):
    """27 sprite of the archetype's character 0, own slot; 11 looping animation; 13 facing
    (mode 0: anims base + 0-3 = up, right, down, left), starting toward the right."""
    groups = [(27, [arch, 0, 0, 0]), (11, [anim, 1, 0, 0])]
    if base is not None:
        groups.append((13, [90, base, 0]))
    return groups


def rifle(period, limit, damage, tracer):
    """17 PathFollower: one shot, then a pause; fires while its phase is 1 (command 44)."""
    return (17, [period, limit, 1, damage, tracer, 0])


# Handler names in handlerStarts order; the director's comes last (see above).
HANDLER_NAMES = ['NONE', 'PLAYER', 'SOLDIER', 'PBULLET', 'EBULLET', 'EXIT',
                 'WALK_UP', 'WALK_RIGHT', 'WALK_DOWN', 'WALK_LEFT', 'DIRECTOR', 'DIRECTOR0']
HANDLER = dict((name, i) for i, name in enumerate(HANDLER_NAMES))
# Direction keys: (name, pressed action, released action, heading).
DIRECTIONS = [('UP', 112, 133, 0), ('RIGHT', 109, 130, 90), ('DOWN', 111, 132, 180),
              ('LEFT', 110, 131, 270)]


def walk(heading, release):
    """WALK_x, on top of PLAYER in the queue while its key is held (PLAYER's 54 SlotUpdater, clear
    flag 1, first runs 90 of a WALK_x on top and pops it). 89 walks, 90 stops; its own key's
    release stops and pops it (55); other releases are ignored, other presses reach PLAYER."""
    actions = {89: [(39, [-1, 4, 0]), (38, [WALK_SPEED, heading, 1])],
               90: [(38, [0, -1, 1]), (39, [-1, 0, 0])]}
    for _, _, other, _ in DIRECTIONS:
        actions[other] = [(55, [0])] if other == release else []
    return actions


HANDLERS = {
    'NONE': {},
    'PLAYER': {
        89: sprite(A_PLAYER, 1) + [
            (12, [0, 0, 1]),
            (13, [90, 0, 0]),
            (9, [T_EXIT, 0, 1]),
            (15, [8, 8, 0, -1, 0]),
            (30, [0]),
            (25, []),
            rifle(60, 100, 1, T_PBULLET),
            (8, [4, -1, 1, 0]),
            (5, [0, 0, 0, 4]),
            (74, [1])],
        96: [(49, [])],
        98: [(48, [])],
        108: [(44, [])],
        129: [(45, [])],
    },
    'SOLDIER': {
        89: sprite(A_ENEMIES, 2, 0) + [
            (9, [-1, 0, 1]),
            (15, [3, 3, 0, -1, 0]),
            (30, [0]),
            rifle(300, 600, 1, T_EBULLET),
            (8, [T_PLAYER, -1, 1, 0])],
        98: [(46, [])],
        174: [(44, [])],
        175: [(45, [])],
    },
    'PBULLET': {
        89: sprite(A_PLAYER, 10) + [(18, [0, 0, 0, 0, SHOT_SPEED, 0, 0])],
        207: [(46, [])],
    },
    'EBULLET': {
        89: sprite(A_ENEMIES, 20) + [(18, [0, 0, 0, 0, SHOT_SPEED, 0, 0])],
        207: [(46, [])],
    },
    'EXIT': {
        89: sprite(A_OBJECTS, 0) + [(9, [-1, 0, 0])],
    },
    'DIRECTOR': {
        89: [(6, [])] + [(72, [a, 0]) for a in (A_PLAYER, A_ENEMIES, A_OBJECTS, A_HUD, A_MENUS)],
    },
}
HANDLERS['DIRECTOR0'] = {
    89: HANDLERS['DIRECTOR'][89] + [(73, [SCENE_INTRO])],
    231: [(16, [0]), (28, [1]), (4, [SCENE_INTRO, 0])],
    209: [(63, [28]), (36, [0] + DIALOG_PAGES + [COMMANDER, 0, 0])],
}
for _name, _press, _release, _heading in DIRECTIONS:
    HANDLERS['WALK_' + _name] = walk(_heading, _release)
    HANDLERS['PLAYER'][_press] = [(54, [HANDLER['WALK_' + _name], 1])]

# type id -> (parent, handler name); ids 0 to the last are all present.
TYPES = {0: (-1, 'NONE'), 1: (0, 'NONE'), 2: (0, 'NONE'), 3: (0, 'NONE'), 4: (0, 'NONE'),
         5: (0, 'NONE'), 16: (0, 'NONE'),
         T_EXIT: (0, 'EXIT'), T_PLAYER: (0, 'PLAYER'), T_PBULLET: (0, 'PBULLET'),
         T_EBULLET: (0, 'EBULLET'), T_SOLDIER: (4, 'SOLDIER')}
for _l in range(10):
    TYPES[6 + _l] = (5, 'DIRECTOR0' if _l == 0 else 'DIRECTOR')


def res_tables():
    """/20a: types, handlers, actions, groups and arguments (see the id list above)."""
    xs, ys, gs, es = [], [], [], []
    for name in HANDLER_NAMES:
        actions = HANDLERS[name]
        xs.append(len(ys))
        for action in sorted(actions):
            ys.append((action - 89, len(gs)))
            for kind, args in actions[action]:
                if kind < 32:
                    assert len(args) == ARGC[kind], (name, action, kind)
                gs.append((kind, len(es)))
                es.extend(args)
    parents = [TYPES[t] for t in range(max(TYPES) + 1)]
    out = bytearray(struct.pack('>hhhhh', len(parents), len(xs), len(ys), len(gs), len(es)))
    for parent, handler in parents:
        out += struct.pack('>hh', parent, HANDLER[handler])
    for x in xs:
        out += struct.pack('>h', x)
    for y in ys:
        out += struct.pack('>hh', *y)
    for g in gs:
        out += struct.pack('>hh', *g)
    for e in es:
        out += struct.pack('>h', e)
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# Levels: map /1cc + L (LayerLoader, MapLayer, SpriteLoader), tilesets /180 + i (frames) and
# /1a6 + i (PNG, the frames stacked top to bottom).
#
# Map: u8 tileset slots T, u8 N, N x u8 tileset index (SpriteLoader); u8 layer count, s16 width
# and height in px; per layer u8 kind:
#   1 grid: s32 cell width, cell height, columns, rows; u8 mode 0; rows x columns x (u8 tileset,
#     u8 frame), row by row. Cells are square and as wide as the tileset frames (SpriteLoader.
#     minWidth = the smallest frame width, at most 24; TileScroller steps by it).
#   2 objects: s32 n; n x (s16 x, s16 y (px, the actor's centre), s16 type, u8 a, u8 b, s16 c,
#     u8 lv). For an actor type whose setup has groups 27 and 11, (a, b) is its archetype and
#     character and c an animation, measured for its on-screen box; c is also the animation
#     transform restored on spawn when a != 0, so it is 0 here.
#   3 collision: u8 polygons; each s32 points, u8 looped, points x (s16 x, s16 y) in px.
#     Each wall rectangle is one looped polygon, drawn counter-clockwise on screen, so the edge
#     normal (-dy, dx) (MapLayer.drawDebug's) points out of the wall.
# Tileset: s32 frame count, s32 width, s32 height; per frame u8 transform, s8 source (-1 = the
# next row of the image).
# Level map, one character a cell: '#' wall, '.' floor, 'P' player, 'X' exit, a digit d an enemy
# present from level d on. Moving actors are stopped 5 px before a wall (MovementCommands grows
# their box by 5 px), so the player starts 2 cells from the walls and passages are 2 cells wide.
# At most 22 enemies: each actor with a health bar takes an entry of SparkEffect's statData
# region, which holds 23.
# ---------------------------------------------------------------------------------------------

CELL = 16
LEVEL_MAP = [
    "########################################",
    "#......#..........#.........#..........#",
    "#.P....#..........#.........#....5.....#",
    "#......#....0.....#....1....#..........#",
    "#......#..........#.........#..........#",
    "#......#####..#####.........#####..#####",
    "#..........................3...........#",
    "#......................................#",
    "#####..######....#######....#######....#",
    "#..........#.......#..........#........#",
    "#..2.......#.......#....4.....#....6...#",
    "#..........#.......#..........#........#",
    "#..........#..7....#..........#........#",
    "####...#####.......####...#####...######",
    "#......................8...............#",
    "#......................................#",
    "#.....#########....#######....######...#",
    "#.....#.......#....#.....#....#........#",
    "#..9..#...1...#....#..0..#....#....X...#",
    "#.....#.......#....#.....#....#........#",
    "#.............#..........#.............#",
    "#.....2.......#.....5....#......3......#",
    "#.............#..........#.............#",
    "########################################",
]
FLOOR, WALL, PAD = 0, 1, 2           # tileset frames
TILESET_COLOURS = [
    # floor, floor speckle, wall, wall mortar, pad
    ((0x40, 0x55, 0x2A), (0x4A, 0x62, 0x30), (0x70, 0x70, 0x68), (0x50, 0x50, 0x4A),
     (0x6A, 0x7A, 0x3A)),   # levels 1-5: grass
    ((0xB8, 0x9C, 0x62), (0xA8, 0x8C, 0x56), (0x8A, 0x6A, 0x48), (0x6A, 0x4E, 0x34),
     (0xC8, 0xB0, 0x70)),   # levels 6-10: sand
]


def level_tileset(level):
    return 0 if level < 5 else 1


def wall_rects(grid):
    """Merges the wall cells into rectangles (col, row, width, height), row runs first."""
    rows, cols = len(grid), len(grid[0])
    used = [[False] * cols for _ in range(rows)]
    rects = []
    for r in range(rows):
        for c in range(cols):
            if grid[r][c] != '#' or used[r][c]:
                continue
            w = 1
            while c + w < cols and grid[r][c + w] == '#' and not used[r][c + w]:
                w += 1
            h = 1
            while r + h < rows and all(grid[r + h][c + i] == '#' and not used[r + h][c + i]
                                       for i in range(w)):
                h += 1
            for rr in range(r, r + h):
                for cc in range(c, c + w):
                    used[rr][cc] = True
            rects.append((c, r, w, h))
    return rects


def reachable(grid, start, goal):
    seen, todo = {start}, [start]
    while todo:
        c, r = todo.pop()
        for nc, nr in ((c + 1, r), (c - 1, r), (c, r + 1), (c, r - 1)):
            if grid[nr][nc] != '#' and (nc, nr) not in seen:
                seen.add((nc, nr))
                todo.append((nc, nr))
    return goal in seen


def res_level(level):
    def fn():
        grid = LEVEL_MAP
        rows, cols = len(grid), len(grid[0])
        ts = level_tileset(level)
        objects = []
        for r, line in enumerate(grid):
            for c, ch in enumerate(line):
                x, y = c * CELL + CELL // 2, r * CELL + CELL // 2
                if ch == 'P':
                    objects.append((x, y, T_PLAYER, A_PLAYER))
                    start = (c, r)
                elif ch == 'X':
                    objects.append((x, y, T_EXIT, A_OBJECTS))
                    goal = (c, r)
                elif ch.isdigit() and int(ch) <= level:
                    objects.append((x, y, T_SOLDIER, A_ENEMIES))
        assert reachable(grid, start, goal)
        assert len(objects) - 2 <= 22
        out = bytearray(struct.pack('>BBB', len(TILESET_COLOURS), 1, ts))
        out += struct.pack('>Bhh', 3, cols * CELL, rows * CELL)
        out += struct.pack('>BiiiiB', 1, CELL, CELL, cols, rows, 0)
        for line in grid:
            for ch in line:
                out += struct.pack('>BB', ts, WALL if ch == '#' else PAD if ch in 'PX' else FLOOR)
        out += struct.pack('>Bi', 2, len(objects))
        for x, y, kind, arch in objects:
            out += struct.pack('>hhhBBhB', x, y, kind, arch, 0, 0, 0)
        rects = wall_rects(grid)
        assert len(rects) <= 127
        out += struct.pack('>BB', 3, len(rects))
        for c, r, w, h in rects:
            x0, y0, x1, y1 = c * CELL, r * CELL, (c + w) * CELL, (r + h) * CELL
            out += struct.pack('>iB', 4, 1)
            for px, py in ((x0, y0), (x0, y1), (x1, y1), (x1, y0)):
                out += struct.pack('>hh', px, py)
        return bytes(out)
    fn.__doc__ = "/%x: map of level %d" % (0x1CC + level, level)
    return fn


def res_tileset_frames():
    """/180 + i: three 16 x 16 frames, each its own row of the image."""
    return struct.pack('>iii', 3, CELL, CELL) + struct.pack('>Bb', 0, -1) * 3


def res_tileset_image(index):
    def fn():
        floor, speck, wall, mortar, pad = [c + (255,) for c in TILESET_COLOURS[index]]
        c = Canvas(CELL, CELL * 3, floor)
        for i in range(0, CELL * CELL, 7):
            c.set((i * 5) % CELL, i // CELL, speck)
        c.fill(0, CELL, CELL, CELL, wall)
        for y in (CELL, CELL + 8):
            c.fill(0, y, CELL, 1, mortar)
        c.fill(0, CELL + 1, 1, 7, mortar)
        c.fill(8, CELL + 9, 1, 7, mortar)
        c.fill(0, CELL * 2, CELL, CELL, pad)
        c.frame(1, CELL * 2 + 1, CELL - 2, CELL - 2, floor)
        return c.png()
    fn.__doc__ = "/%x: tileset %d image: floor, wall, pad" % (0x1A6 + index, index)
    return fn


# ---------------------------------------------------------------------------------------------
# Scenes /1e5 + n (Timeline.load; SlotPool holds them, script command 73 loads scene n, the
# ModeController component 4 plays it, the MarkerRenderer component 28 draws it).
#
# s32 duration (ms of game time), s16 track count; per track u8 type and its payload. Keyframe
# tracks hold s16 or u16 n, then n keyframes in ascending time; a track shows nothing until its
# first keyframe's time has passed, then follows the last keyframe at or before the time toward
# the next one (AnimationBase.findKeyframes); after the last keyframe it holds that one.
#   0 FollowerLayer: s16 n; n x (s32 time, s16 x, s16 y, s8 archetype, s8 character,
#     s8 animation, u8 first frame, u16 unused, u8 loop, u8 visible, u8 mirrored, s32 unused):
#     one sprite moving from keyframe to keyframe.
#   1 KeyframeAnimation: s16 n; n x (s32 time, s16 x, s16 y, s16 width, s16 height, s32 scroll x,
#     s32 scroll y (tiles, 10-bit fixed), s32 unused, s8 archetype, s8 animation, s8 unused,
#     s16 animation start time, u8 unused, u8 visible): a rectangle tiled with the animation's
#     frame (TileMapView); x and y are screen positions.
#   4 TimedEffectLayer: s16 n; n x (s32 time, s16 x, s16 y, s8 archetype, s8 character,
#     s8 animation, s8 transform, u8 visible): plays the animation once from the keyframe's time.
#   6 TextLayer: u16 n; n x (s32 time, s16 x, s16 y, u16 characters shown, u8 visible, u8 text
#     0x146 + k): text drawn from its top left, typed out as the count grows.
#   8 ScrollTextPanel: u16 n; n x (s32 time, u16 lines, u8 top, u8 visible, u8 text 0x146 + k):
#     a black band of that many lines at the top or bottom of the screen, the text wrapped and
#     scrolled up through it from one keyframe to the next.
# Positions of types 0, 4 and 6 are relative to where the marker draws the scene (mode 1: the
# screen centre); the level 0 scene is laid out for the 176 x 176 screen.
# ---------------------------------------------------------------------------------------------

def track_follower(points):
    out = bytearray(struct.pack('>Bh', 0, len(points)))
    for t, x, y, arch, anim, visible in points:
        out += struct.pack('>ihhbbbBHBBBi', t, x, y, arch, 0, anim, 0, 0, 1, visible, 0, 0)
    return bytes(out)


def track_tiles(keys):
    out = bytearray(struct.pack('>Bh', 1, len(keys)))
    for t, x, y, w, h, scroll_x, arch, anim, visible in keys:
        out += struct.pack('>ihhhhiiibbbhBB', t, x, y, w, h, scroll_x, 0, 0, arch, anim, 0, 0, 0,
                           visible)
    return bytes(out)


def track_effects(keys):
    out = bytearray(struct.pack('>Bh', 4, len(keys)))
    for t, x, y, arch, anim, visible in keys:
        out += struct.pack('>ihhbbbbB', t, x, y, arch, 0, anim, 0, visible)
    return bytes(out)


def track_text(keys):
    out = bytearray(struct.pack('>BH', 6, len(keys)))
    for t, x, y, shown, visible, text in keys:
        out += struct.pack('>ihhHBB', t, x, y, shown, visible, text)
    return bytes(out)


def track_scroll(keys):
    out = bytearray(struct.pack('>BH', 8, len(keys)))
    for t, lines, top, visible, text in keys:
        out += struct.pack('>iHBBB', t, lines, top, visible, text)
    return bytes(out)


def scene(duration, tracks):
    return struct.pack('>ih', duration, len(tracks)) + b''.join(tracks)


def res_scene_intro():
    """/1e5: level 0 scene, 4 s of game time: a row of ammo boxes scrolls by, the player's soldier
    walks across the screen past two explosions, the title is typed out at the top and the
    narration scrolls up a band at the bottom."""
    # One layout serves both languages: centred on the wider title, typed out to the longer one.
    length = max(len(t) for t in STRINGS[0x146])
    left = -(max(Canvas(1, 1).text_width(t) for t in STRINGS[0x146]) // 2)
    return scene(4000, [
        track_tiles([(0, 0, 118, 176, 12, 0, A_OBJECTS, 6, 1),
                     (4000, 0, 118, 176, 12, 8 << 10, A_OBJECTS, 6, 1)]),
        track_follower([(0, -100, 4, A_PLAYER, 5, 1), (3000, 100, 4, A_PLAYER, 5, 0)]),
        track_effects([(1800, 30, -2, A_PLAYER, 12, 1), (2400, -30, 10, A_PLAYER, 12, 1),
                       (3000, 0, 0, A_PLAYER, 12, 0)]),
        track_text([(0, left, -90, 0, 1, 0), (600, left, -70, length // 2, 1, 0),
                    (1500, left, -70, length, 1, 0)]),
        track_scroll([(0, 3, 0, 1, 1), (4000, 3, 0, 1, 1)]),
    ])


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
    '20a': res_tables,
    '216': res_cache_tables,
    '%x' % (0x1E5 + SCENE_INTRO): res_scene_intro,
}
for _i, (_code, _name, _group) in enumerate(LANGUAGES):
    RESOURCES['%x' % _group] = (lambda lang: lambda: res_strings(lang))(_i)
for _n in range(13):
    RESOURCES['%x' % (0x1D6 + _n)] = res_effect(_n)
for _l in range(10):
    RESOURCES['%x' % (0x1CC + _l)] = res_level(_l)
for _a, _fn in ARCHETYPES.items():
    RESOURCES['%x' % (0x217 + _a)] = (lambda fn: lambda: fn().data())(_fn)
for _i in range(len(TILESET_COLOURS)):
    RESOURCES['%x' % (0x180 + _i)] = res_tileset_frames
    RESOURCES['%x' % (0x1A6 + _i)] = res_tileset_image(_i)


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    outdir = os.path.join(root, 'src', 'main', 'resources')
    os.makedirs(outdir, exist_ok=True)
    for name in sorted(RESOURCES):
        with open(os.path.join(outdir, name), 'wb') as f:
            f.write(RESOURCES[name]())


if __name__ == '__main__':
    main()
