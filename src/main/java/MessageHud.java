/*
 * Static header, soft key labels and sliding message text shared by menus and the game countdown.
 * Each element is driven by tweens that update advances by the frame delta, and render draws the
 * elements at the positions their tweens have reached. layoutHud and slideIn place and drop the
 * header sprite, layoutLabels and slideOut move the soft key labels in and out from the screen
 * edges, and layoutPanel computes the free area below the header. isIdle reports whether every
 * tween has finished, and MenuList and the countdown wait on it.
 */
import javax.microedition.lcdui.Graphics;

public class MessageHud {
   public static int elapsedMillis;
   /**
    * Arrays of four tweens, as the Tween ease setups take them. Only index 0 is updated and read.
    */
   private static Tween[] leftLabelTweens;
   private static Tween[] rightLabelTweens;
   private static Tween[] headerTweens;
   private static Tween slideTween;
   private static SpriteAnimation headerSprite;
   /**
    * Header height taken from its computed bounds, used for the header's start position above the
    * screen and in layoutPanel.
    */
   private static int headerHeight;
   public static boolean headerShown;
   public static boolean headerCentered;
   public static String leftText;
   public static String rightText;
   public static String centerText;

   public static void init() {
      // Also sets up MenuList and TextScroller. The tweens here are created only in this method,
      // so it must run before anything else in this class or MenuList.
      MenuList.init();
      centerText = null;
      slideTween = new Tween();
      leftLabelTweens = new Tween[4];
      rightLabelTweens = new Tween[4];

      for(int i = 0; i < 4; ++i) {
         leftLabelTweens[i] = new Tween();
         rightLabelTweens[i] = new Tween();
      }

      headerTweens = new Tween[4];

      for(int i = 0; i < 4; ++i) {
         headerTweens[i] = new Tween();
      }

      headerSprite = new SpriteAnimation();
      TextScroller.init();
   }

   public static void showHeader() {
      if(!GameManager.textOnly) {
         ArchetypeCache.queueArchetype(7, 0);
      }

   }

   public static void noop() {
   }

   public static void layoutHud() {
      if(!GameManager.textOnly) {
         headerSprite.setIds(7, 0);
         headerSprite.playSequenceWithLoop(0, true);
         headerShown = false;
         headerSprite.computeBounds();
         // The height is bounds entry 3 minus entry 1.
         headerHeight = headerSprite.boundsBuffer[3] - headerSprite.boundsBuffer[1];
      }

   }

   public static void update(int delta) {
      elapsedMillis += delta;
      updateTweens(delta);
      slideTween.update(delta);
      if(!GameManager.textOnly) {
         headerTweens[0].update(delta);
         headerSprite.advance(delta);
         // Only y follows the header tween; x keeps the value set by slideIn.
         headerSprite.setPosition(headerSprite.offsetX, headerTweens[0].getValue());
      }

   }

   public static void updateTweens(int delta) {
      leftLabelTweens[0].update(delta);
      rightLabelTweens[0].update(delta);
   }

   public static void render(Graphics graphics) {
      if(headerShown && !GameManager.textOnly) {
         if(headerCentered) {
            if(headerSprite.boundsBuffer == null) {
               headerSprite.computeBounds();
            }

            // Shift binds looser than minus, so this is (screenHeight - height) / 2. A screen of
            // 320 and a height of 100 give 110.
            headerSprite.setPosition(0, GameEngine.screenHeight - headerSprite.boundsBuffer[5] >> 1);
         }

         headerSprite.paint(graphics);
      }

      if(centerText != null) {
         GameManager.hintFont.drawText(graphics, centerText, slideTween.getValue(), 0);
      }

      renderOverlay(graphics);
   }

   public static void renderOverlay(Graphics graphics) {
      // The soft key labels sit one and a half font heights above the bottom edge, at the x their
      // tweens have reached.
      BitmapFont font = GameManager.hintFont;
      int labelY = GameEngine.screenHeight - font.getHeight() * 3 / 2;
      font.drawText(graphics, leftText, leftLabelTweens[0].getValue(), labelY);
      font.drawText(graphics, rightText, rightLabelTweens[0].getValue(), labelY);
   }

   public static void layoutLabels(boolean immediate) {
      // Labels start at once when immediate is set, and after 700 otherwise.
      int delay = immediate?0:700;
      BitmapFont font = GameManager.hintFont;
      // The left label eases from just off the left edge to the left offset. The right label eases
      // from the right edge to right-aligned less its offset. With a width of 240, text of 40 and
      // an offset of 4, it lands at 196.
      Tween.setupEaseOut(leftLabelTweens, -font.stringWidth(leftText), KeyInput.leftLabelOffset, 200, delay, 0);
      Tween.setupEaseOut(rightLabelTweens, GameEngine.screenWidth, GameEngine.screenWidth - font.stringWidth(rightText) - KeyInput.rightLabelOffset, 200, delay, 0);
   }

   public static void showMessage(int textId) {
      if(GameManager.textOnly) {
         // Text is shown only in text-only mode; otherwise, or when textId is -1, it is cleared. It
         // slides in from the right edge until it is right-aligned.
         if(textId == -1) {
            centerText = null;
         } else {
            centerText = ResourceLoader2.getString(textId);
            int width = GameManager.hintFont.stringWidth(centerText);
            slideTween.start(GameEngine.screenWidth, GameEngine.screenWidth - width, 600, 0);
         }
      } else {
         centerText = null;
      }

   }

   public static void fadeMessageOut() {
      // Slides the message from where it is to off the right edge over 400.
      slideTween.start(slideTween.getValue(), GameEngine.screenWidth, 400, 0);
   }

   public static void setLabels(int leftId, int rightId) {
      // When keys are mirrored, the two ids swap sides before lookup.
      if(KeyInput.mirrored) {
         int swap = leftId;
         leftId = rightId;
         rightId = swap;
      }

      // An id of 0 gives an empty label rather than a lookup.
      if(leftId != 0) {
         leftText = ResourceLoader2.getString(leftId);
      } else {
         leftText = "";
      }

      if(rightId != 0) {
         rightText = ResourceLoader2.getString(rightId);
      } else {
         rightText = "";
      }

   }

   public static void slideIn() {
      // Only the first call after layoutHud animates; later calls do nothing until headerShown is
      // cleared.
      if(!GameManager.textOnly && !headerShown) {
         headerShown = true;
         headerSprite.computeBounds();
         int targetY = GameManager.hintFont.getHeight();
         // The header is centred horizontally using bounds entry 4 as its width.
         int x = (GameEngine.screenWidth - headerSprite.boundsBuffer[4]) / 2;
         // The header drops from just above the screen to one font height down, over 300.
         Tween.setupEaseOut(headerTweens, -headerHeight, targetY, 300, 0, 500);
         headerSprite.setPosition(x, -headerHeight);
      }

   }

   public static void layoutPanel(int rect, boolean compact) {
      int lineHeight = GameManager.hintFont.getHeight();

      int top = 0;
      int bottomMargin = lineHeight + lineHeight / 4;
      if(headerShown) {
         if(!GameManager.textOnly) {
            // With a header sprite, the panel starts below a line, the header and another line.
            // With a line height of 16 and a header of 40, that is 72, and the height is the
            // screen less 72 and a bottom margin of 20.
            top = lineHeight + (headerHeight + GameManager.hintFont.getHeight());
         } else {
            top = lineHeight;
         }
      }

      RectPool.setX(rect, 4);
      RectPool.setY(rect, top);
      RectPool.setWidth(rect, GameEngine.screenWidth - 8);
      RectPool.setHeight(rect, GameEngine.screenHeight - (top + bottomMargin));
   }

   public static int scaleValue(int angle, int amplitude, boolean absolute) {
      // The sine product is shifted right 10 bits. For example, a sine of 512 with an amplitude of
      // 8 gives 4, and negatives are folded positive when absolute is set.
      int result = FixedMath.sin(angle) * amplitude >> 10;
      if(absolute && result < 0) {
         result = -result;
      }

      return result;
   }

   public static boolean isIdle() {
      // Idle needs all four primary tweens finished, including the header and the message slide.
      return leftLabelTweens[0].isFinished() && rightLabelTweens[0].isFinished() && headerTweens[0].isFinished() && slideTween.isFinished();
   }

   public static void slideOut() {
      // Both labels ease back out from their current x to off their own edge over 200.
      Tween.setupEaseIn(leftLabelTweens, leftLabelTweens[0].getValue(), -GameManager.hintFont.stringWidth(leftText), 200, 0, 0);
      Tween.setupEaseIn(rightLabelTweens, rightLabelTweens[0].getValue(), GameEngine.screenWidth, 200, 0, 0);
   }
}
