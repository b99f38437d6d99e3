/*
 * Turns platform key events into bit masks that the game polls. handleKey first remaps the code
 * through keyMap. It then intercepts one soft key for demo and state-specific handling and routes
 * soft keys to the plus and minus Commands. Other keys are recorded in activeKeys and pressedMask,
 * and releases clear their bits. initCommands must run before soft keys are used, because
 * commandAction tells the two commands apart by the priorities it assigns. mirrored swaps which
 * physical soft key means plus and which means minus.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class KeyInput {
   /**
    * Read by isHeld and zeroed by clearHeld.
    */
   public static int heldKeys;
   /**
    * Accumulates press bits; nothing here clears it.
    */
   public static int pressedMask;
   /**
    * Bits for keys currently down: set by markHeld on press and cleared by markReleased.
    */
   public static int activeKeys;
   public static int keyLeft;
   public static int keyRight;
   public static int keyBack;
   public static boolean mirrored;
   public static int keyDelay = 0;
   private static Command plusCommand;
   private static Command minusCommand;
   public static char[] plusLabelChars;
   public static char[] minusLabelChars;
   public static char[] labelA;
   public static char[] labelB;
   public static char[] labelC;
   public static char[] labelD;
   public static char[] okLabel;
   public static char[] labelE;
   // Text-entry character sets, read from the language strings by GameStateMachine.loadStrings.
   public static char[] digitChars;
   public static char[] lowerChars;
   public static char[] upperChars;
   public static char[] symbolChars;
   public static char[] punctuationChars;
   public static char[] extraChars;
   private static int plusPriority;
   private static int minusPriority;
   public static int rightLabelOffset = 0;
   public static int leftLabelOffset = 0;
   private static boolean keysEnabled = true;
   static int[] keyMap = ArrayHolder.unusedInts;
   public static int lastMapped;
   public static final char[] blankLabel = new char[]{' '};
   /**
    * -1 means no object is tracked; EventCounter checks this before looking up the unit.
    */
   public static int trackedObject = -1;

   /**
    * When mirrored, the priorities are swapped so that commandAction still maps each physical soft
    * key to the opposite command.
    */
   public static void initCommands(boolean isMirrored) {
      mirrored = isMirrored;
      if (mirrored) {
         plusPriority = 2;
         minusPriority = 1;
      } else {
         plusPriority = 1;
         minusPriority = 2;
      }

      okLabel = "OK".toCharArray();
      plusCommand = new Command("+", 1, plusPriority);
      minusCommand = new Command("-", 1, minusPriority);
   }

   public static void handleKey(int keyCode, boolean pressed) {
      // keyMap holds pairs of (original code, replacement code)
      if (keysEnabled && keyMap != null) {
         // The loop does not stop at the first match, so mappings chain in array order. For
         // example, pairs (1,2) then (2,3) turn code 1 into 3.
         for (int i = 0; i < keyMap.length; i += 2) {
            if (keyMap[i] == keyCode) {
               keyCode = keyMap[i + 1];
            }
         }
      }

      int key = identityKey(keyCode);
      // With feature 2 enabled on page -8 or -6, the right soft key (the left one when mirrored),
      // with either sign, jumps to state 6 and resets the demo time. The key is consumed on both
      // press and release.
      if (GameEngine.featureEnabled[2] && (GameManager.currentPage == -8 || GameManager.currentPage == -6)) {
         if (key == (mirrored ? keyLeft : keyRight) || key == -(mirrored ? keyLeft : keyRight)) {
            GameStateMachine.state = 6;
            GameStateMachine.changeState(6);
            GameEngine.demoTimeUsed = 0;
            return;
         }
      }

      // In state 12 on page 0, that same soft key is dropped before lastMapped is updated.
      if (GameStateMachine.state == 12 && GameManager.currentPage == 0 && (key == (mirrored ? keyLeft : keyRight) || key == -(mirrored ? keyLeft : keyRight))) {
         return;
      }

      lastMapped = key;
      int mask = toKeyMask(key);
      if (pressed) {
         logKey("keyPressed", key);
         // Soft keys are consumed on press before any mask bit is set, but their release still
         // reaches markReleased with their mask.
         if (handleSoftKey(key)) {
            return;
         }

         // The back key only records a press and never sets a bit in activeKeys.
         if (key == keyBack) {
            markPressed(10485760);
         } else {
            markHeld(mask);
            markPressed(mask);
         }
      } else {
         logKey("keyReleased", key);
         markReleased(mask);
      }

   }

   public static int identityKey(int keyCode) {
      return keyCode;
   }

   private static void logKey(String event, int keyCode) {
   }

   /**
    * Keypad codes map to fixed masks, and several of them include a game-action bit. For example,
    * '2' gives 262400 = 262144 + 256, which holds the 256 that the UP action gives. Likewise '4'
    * holds 64 (LEFT), '6' holds 32 (RIGHT), '8' holds 128 (DOWN), and '5' holds 16777232 (FIRE).
    */
   public static int toKeyMask(int keyCode) {
      switch (keyCode) {
         case 35:
            return 1024;
         case 42:
            return 512;
         case 48:
            return 1048576;
         case 49:
            return 524288;
         case 50:
            return 262400;
         case 51:
            return 131072;
         case 52:
            return 65600;
         case 53:
            return 16810000;
         case 54:
            return 16416;
         case 55:
            return 8192;
         case 56:
            return 4224;
         case 57:
            return 2048;
         default:
            int gameAction = 0;

            try {
               // If getGameAction throws, gameAction stays 0 and the key falls through to the
               // default mask.
               gameAction = GameEngine.canvas.getGameAction(keyCode);
            } catch (Exception e) {
               e.printStackTrace();
            }

            switch (gameAction) {
               case 1:
                  return 256;
               case 2:
                  return 64;
               case 3:
               case 4:
               case 7:
               default:
                  // Any unmatched action, including 0 after a failed lookup, yields 33554432.
                  return 33554432;
               case 5:
                  return 32;
               case 6:
                  return 128;
               case 8:
                  return 16777232;
               case 9:
                  return 8;
               case 10:
                  return 4;
               case 11:
                  return 2;
               case 12:
                  return 1;
            }
      }
   }

   /**
    * Returns true when the key is consumed here, which covers either soft key with either sign, or
    * Integer.MIN_VALUE. The left soft key gives sign +1 unless mirrored, and sign -1 selects the
    * minus label and command.
    */
   protected static boolean handleSoftKey(int key) {
      int leftSign = 1;
      int rightSign = -1;
      if (mirrored) {
         leftSign = -1;
         rightSign = 1;
      }

      byte sign;
      if (key != keyLeft && key != -keyLeft) {
         if (key == keyRight || key == -keyRight) {
            sign = (byte)rightSign;
         } else if (key == Integer.MIN_VALUE) {
            // Integer.MIN_VALUE raises the volume and consumes the key.
            SoundManager.adjustVolume(true);
            return true;
         } else {
            if (key == Integer.MIN_VALUE) {
               SoundManager.adjustVolume(false);
               return true;
            }

            return false;
         }
      } else {
         sign = (byte)leftSign;
      }

      char[] label = plusLabelChars;
      Command command = plusCommand;
      if (sign == -1) {
         label = minusLabelChars;
         command = minusCommand;
      }

      // The comparison is by reference. When the label is the shared blankLabel array, no command
      // is sent, but the key still counts as handled.
      if (label != blankLabel) {
         commandAction(command, GameEngine.canvas);
      }

      return true;
   }

   /**
    * True only when every bit of mask is set in activeKeys, so a mask of 0 always passes.
    */
   public static boolean isPressed(int mask) {
      return (activeKeys & mask) == mask;
   }

   public static boolean isHeld(int mask) {
      return (heldKeys & mask) == mask;
   }

   public static void markPressed(int mask) {
      pressedMask |= mask;
   }

   public static void markHeld(int mask) {
      // These two masks never enter activeKeys.
      if (mask != 4194304 && mask != 2097152) {
         activeKeys |= mask;
      }

   }

   public static void markReleased(int mask) {
      // With releaseAllKeys set, any release clears every active key, not just its own bits.
      if (!GameEngine.releaseAllKeys) {
         activeKeys &= ~mask;
      } else {
         activeKeys = 0;
      }

   }

   public static void clearHeld() {
      heldKeys = 0;
   }

   /**
    * The priority that initCommands assigned tells plus from minus. Minus gives the same mask as
    * the back key.
    */
   public static void commandAction(Command command, Displayable displayable) {
      if (command != null) {
         int priority = command.getPriority();
         if (priority == plusPriority) {
            markPressed(20971520);
         } else if (priority == minusPriority) {
            markPressed(10485760);
         }
      }

   }
}
