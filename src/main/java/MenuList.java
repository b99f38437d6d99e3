/*
 * A static scrolling menu of up to 20 rows, built from an int table by loadMenu. loadMenu keeps
 * only the entries the game state allows and fits as many rows as the HUD panel holds. Each row's
 * x position is a tween: rows ease in from off the left edge, and the cursor row sits further in.
 * handleInput moves the cursor, wrapping and scrolling the visible window, or queues the table's
 * actions, and it is ignored while any tween runs. render draws the visible rows as sprites or as
 * underlined text. It scrolls labels too wide for their row back and forth, clips the other wide
 * labels with "..", and draws bouncing arrows when not every row fits.
 */
import javax.microedition.lcdui.Graphics;

public class MenuList {
   /**
    * Each row has four tweens, which the Tween ease setups take as one array. Only index 0 is
    * updated and read, as the row's x.
    */
   private static Tween[][] items = new Tween[20][4];
   /**
    * The per-row arrays are filled from 0 to itemCount-1 by loadMenu. A row's scroll state is
    * reset whenever its label changes.
    */
   private static String[] labels = new String[20];
   private static int[] itemIds = new int[20];
   private static int itemCount;
   public static int cursor;
   /**
    * Rows firstVisible through firstVisible+visibleCount-1 are the ones drawn and animated in.
    */
   private static int firstVisible;
   private static int visibleCount;
   private static int listTop;
   private static boolean waitingForIdle = false;
   /**
    * The table given to loadMenu. It holds the header text id at 1, an action id at 2, the right
    * and left label ids at 3 and 5, the select action at 4, and the entry count at 6, followed by
    * text and item id pairs.
    */
   private static int[] menuData;
   private static SpriteAnimation cursorSprite;
   private static SpriteAnimation itemSprite;
   private static int itemWidth;
   private static int itemHeight;
   /**
    * -1 means nothing is saved. restoreSelection acts only when both values are saved.
    */
   private static int savedCursor = -1;
   private static int savedFirst = -1;
   private static int listRect;
   /**
    * -1 means not measured yet, -2 means the label fits, and a positive value is how many pixels
    * it overflows.
    */
   public static int[] scrollWidth = new int[20];
   /**
    * Scroll position of a row's text. Its absolute value is the pixel shift, and a negative value
    * means the text is scrolling back.
    */
   public static int[] scrollOffset = new int[20];
   public static int textPad = 0;
   public static int baseWidth = 0;
   /**
    * Frames left to hold the text still at either end of its scroll.
    */
   public static int[] scrollPause = new int[20];
   public static boolean drawingItems = false;
   /**
    * The cursor row whose scroll state is live. It is compared with cursor to notice a cursor
    * change.
    */
   public static int scrollingCursor = -1;
   /**
    * Fetched once, when feature 0 is enabled. A row with this exact label blinks.
    */
   public static String hiddenLabel;

   static {
      for(int i = 0; i < 20; ++i) {
         scrollWidth[i] = -1;
         scrollOffset[i] = 0;
      }

      hiddenLabel = null;
   }

   static void init() {
      for(int i = 0; i < items.length; ++i) {
         items[i] = new Tween[4];

         for(int j = 0; j < items[i].length; ++j) {
            items[i][j] = new Tween();
         }
      }

      cursorSprite = new SpriteAnimation();
      itemSprite = new SpriteAnimation();
      listRect = RectPool.allocateId();
   }

   static void layoutMenuSize() {
      // A new layout invalidates any saved selection. Row size comes from the sprite only outside
      // text-only mode.
      savedFirst = -1;
      savedCursor = -1;
      if(!GameManager.textOnly) {
         cursorSprite.setIds(7, 0);
         cursorSprite.playSequence(2);
         itemSprite.setIds(7, 0);
         itemSprite.playSequence(3);
         itemSprite.computeBounds();
         // Bounds entries 4 and 5 become the row width and height. In text-only mode, loadMenu
         // sets the width instead, and the height keeps its previous value.
         itemWidth = itemSprite.boundsBuffer[4];
         itemHeight = itemSprite.boundsBuffer[5];
      }

   }

   static void update(int delta) {
      MessageHud.update(delta);
      handleInput();
      if(waitingForIdle && MessageHud.isIdle()) {
         waitingForIdle = false;
      }

      // All loaded rows are updated, not only the visible ones.
      for(int i = 0; i < itemCount; ++i) {
         items[i][0].update(delta);
      }

   }

   static void moveCursorUp() {
      if(cursor == 0) {
         // Moving up from the top wraps to the last row and shows the final page. With 8 rows and
         // 5 visible, the cursor goes to 7 and the window starts at 3.
         setSelection(itemCount - 1, itemCount - visibleCount);
      } else if(cursor - 1 < firstVisible) {
         // Moving above the window scrolls it up by one row so the cursor is the top row.
         setSelection(cursor - 1, cursor - 1);
      } else {
         setSelection(cursor - 1, firstVisible);
      }

   }

   static void moveCursorDown() {
      if(cursor == itemCount - 1) {
         setSelection(0, 0);
      } else if(cursor + 1 >= firstVisible + visibleCount) {
         // Moving below the window makes the new cursor the last visible row. From cursor 4 with
         // the window at 0 and 5 visible, the cursor moves to 5 and the window starts at 4-5+2=1.
         setSelection(cursor + 1, cursor - visibleCount + 2);
      } else {
         setSelection(cursor + 1, firstVisible);
      }

   }

   private static void setSelection(int newCursor, int newFirst) {
      // The old cursor row eases back to x 20 and the new one eases in to 35, over 200. Both start
      // from their current value, so a move during an animation does not jump. The old row must be
      // handled before cursor changes.
      items[cursor][0].start(items[cursor][0].getValue(), 20, 200, 0);
      items[cursor][0].setNext(null);
      firstVisible = newFirst;
      cursor = newCursor;
      items[cursor][0].start(items[cursor][0].getValue(), 35, 200, 0);
      items[cursor][0].setNext(null);
   }

   public static void restoreSelection() {
      if(savedCursor != -1 && savedFirst != -1) {
         cursor = savedCursor;
         firstVisible = savedFirst;
         layoutItems();
      }

   }

   public static void clearSavedSelection() {
      savedCursor = -1;
      savedFirst = -1;
   }

   public static void saveSelection() {
      savedCursor = cursor;
      savedFirst = firstVisible;
   }

   static void handleInput() {
      // Input waits until all tweens are idle. Up wins over down, and down wins over the two
      // action keys.
      if(!isAnimating()) {
         boolean upPressed = KeyInput.isHeld(256);
         boolean downPressed = KeyInput.isHeld(128);
         String label;
         if(upPressed) {
            moveCursorUp();
         } else if(downPressed) {
            moveCursorDown();
         } else if(KeyInput.isHeld(8388608)) {
            GameManager.queueAction(menuData[2]);
         } else if(KeyInput.isHeld(16777216)) {
            // A select action of 1000 means the key acts on the current row's own item id. If that
            // returns text, the row is relabelled and its scroll is measured again.
            if(menuData[4] == 1000) {
               label = GameManager.queueAction(itemIds[cursor]);
               if(label != null) {
                  labels[cursor] = label;
                  scrollWidth[cursor] = -1;
                  scrollOffset[cursor] = 0;
               }
            } else {
               GameManager.queueAction(menuData[4]);
            }
         }

      }
   }

   static void refreshLabels() {
      for(int i = 0; i < itemCount; ++i) {
         // Only rows that report toggle text get a new label; the others keep theirs.
         String label = GameManager.getToggleText(itemIds[i]);
         if(label != null) {
            labels[i] = label;
            scrollWidth[i] = -1;
            scrollOffset[i] = 0;
         }
      }

   }

   static void render(Graphics graphics) {
      MessageHud.render(graphics);
      int rowHeight = itemHeight;
      // The gap is a quarter of the row height by integer division, so a height of 20 gives 5 and
      // a height of 3 gives 0.
      int rowGap = rowHeight / 4;
      int screenWidth = GameEngine.screenWidth;
      boolean scrollable = itemCount > visibleCount;
      int rowY = listTop;
      int halfArrow = GameManager.arrowImage.getHeight() / 2;
      if(scrollable) {
         // When rows are hidden, space is left above the first row for the up arrow plus half its
         // height.
         rowY += GameManager.arrowImage.getHeight() + halfArrow;
      }

      boolean spriteRows = false;

      for(int row = firstVisible; row < firstVisible + visibleCount; ++row) {
         int rowX = items[row][0].getValue();
         // In text-only mode the cursor is marked by a 1-pixel-high line under its text. Otherwise
         // each row paints a cursor or item sprite.
         if(GameManager.textOnly) {
            if(row == cursor) {
               graphics.setColor(13421772);
               graphics.drawRect(rowX, rowY + GameManager.hintFont.getHeight(), GameManager.hintFont.stringWidth(labels[row]), 1);
            }
         } else {
            spriteRows = true;
            // drawingItems is true only while a row sprite paints.
            drawingItems = true;
            if(row == cursor) {
               cursorSprite.paintAt(graphics, rowX, rowY);
            } else {
               itemSprite.paintAt(graphics, rowX, rowY);
            }

            drawingItems = false;
         }

         if(GameEngine.featureEnabled[0] && hiddenLabel == null) {
            hiddenLabel = ResourceLoader2.getString(570360324);
         }

         if(GameEngine.featureEnabled[0] && labels[row].equals(hiddenLabel)) {
            // The blinking label alternates between its text and an empty string.
            if(GameStateMachine.blinkOn) {
               GameManager.hintFont.drawText(graphics, labels[row], rowX, rowY);
            } else {
               GameManager.hintFont.drawText(graphics, "", rowX, rowY);
            }
         } else if(!spriteRows) {
            if(isAnimating()) {
               GameManager.hintFont.drawText(graphics, labels[row], rowX, rowY);
            } else {
               // Text-only rows are measured again whenever the cursor is not the scrolling row,
               // because rowX moves with the tweens. For example, a screen width of 240, a text
               // width of 250 and rowX 20 give -30, so the row scrolls 30 pixels.
               if(scrollWidth[row] == -1 || scrollingCursor != cursor) {
                  int overflow = screenWidth - GameManager.hintFont.stringWidth(labels[row]) - rowX;
                  if(overflow < 0) {
                     scrollWidth[row] = -overflow;
                     scrollPause[row] = 8;
                  } else {
                     scrollWidth[row] = -2;
                  }
               }

               // Labels that fit, or are not measured yet, are drawn whole.
               if(scrollWidth[row] <= 0) {
                  GameManager.hintFont.drawText(graphics, labels[row], rowX, rowY);
               } else if(row == cursor) {
                  if(scrollingCursor != cursor) {
                     scrollOffset[row] = 0;
                     scrollPause[row] = 8;
                     scrollingCursor = cursor;
                  }

                  char[] chars = labels[row].toCharArray();
                  // Drawn shifted left by the absolute offset and clipped to start at rowX.
                  GameManager.hintFont.drawChars(graphics, chars, 0, labels[row].length(), rowX - Math.abs(scrollOffset[row]), rowY, rowX, graphics.getClipY(), graphics.getClipWidth() - rowX, graphics.getClipHeight(), 20);
                  // The scroll cycle holds for 8 frames, then the shift grows by 2 each frame up
                  // to the overflow. The sign then flips, so the shift shrinks back to 0 and holds
                  // again. With an overflow of 6, the shift goes 0, 2, 4, 6 and back to 4, 2, 0.
                  if(scrollPause[row] > 0) {
                     --scrollPause[row];
                  } else if(scrollOffset[row] < 0 && scrollOffset[row] >= -2) {
                     scrollOffset[row] = 0;
                     scrollPause[row] = 8;
                  } else {
                     scrollOffset[row] += 2;
                     if(scrollOffset[row] >= scrollWidth[row]) {
                        scrollOffset[row] = -scrollWidth[row];
                        scrollPause[row] = 8;
                     }
                  }
               } else {
                  // Wide rows without the cursor are clipped short by the width of "..", which is
                  // drawn right after them.
                  int clipWidth = graphics.getClipWidth() - rowX - GameManager.hintFont.stringWidth("..");
                  GameManager.hintFont.drawChars(graphics, labels[row].toCharArray(), 0, labels[row].length(), rowX, rowY, rowX, graphics.getClipY(), clipWidth, graphics.getClipHeight(), 20);
                  GameManager.hintFont.drawText(graphics, "..", rowX + clipWidth, rowY);
               }
            }
         } else {
            if(scrollWidth[row] == -1) {
               // Sprite rows are measured once against baseWidth plus padding on both sides, with
               // 5 extra pixels. For example, a width of 100, a pad of 4 and text of 120 scroll 17
               // pixels.
               int overflow = baseWidth + textPad * 2 - GameManager.hintFont.stringWidth(labels[row]);
               if(overflow < 0) {
                  scrollWidth[row] = -overflow + 5;
                  scrollPause[row] = 8;
               } else {
                  scrollWidth[row] = -2;
               }
            }

            if(scrollWidth[row] <= 0) {
               GameManager.hintFont.drawText(graphics, labels[row], rowX, rowY);
            } else if(row == cursor) {
               if(scrollingCursor != cursor) {
                  scrollOffset[row] = 0;
                  scrollPause[row] = 8;
                  scrollingCursor = cursor;
               }

               char[] chars = labels[row].toCharArray();
               GameManager.hintFont.drawChars(graphics, chars, 0, labels[row].length(), rowX - Math.abs(scrollOffset[row]), rowY, rowX, graphics.getClipY(), baseWidth + (textPad << 1), graphics.getClipHeight(), 20);
               if(scrollPause[row] > 0) {
                  --scrollPause[row];
               } else if(scrollOffset[row] < 0 && scrollOffset[row] >= -2) {
                  scrollOffset[row] = 0;
                  scrollPause[row] = 8;
               } else {
                  scrollOffset[row] += 2;
                  if(scrollOffset[row] >= scrollWidth[row]) {
                     scrollOffset[row] = -scrollWidth[row];
                     scrollPause[row] = 8;
                  }
               }
            } else {
               int clipWidth = baseWidth + (textPad << 1) - GameManager.hintFont.stringWidth("..");
               GameManager.hintFont.drawChars(graphics, labels[row].toCharArray(), 0, labels[row].length(), rowX, rowY, rowX, graphics.getClipY(), clipWidth, graphics.getClipHeight(), 20);
               GameManager.hintFont.drawText(graphics, "..", rowX + clipWidth, rowY);
            }
         }

         rowY += rowHeight + rowGap;
      }

      // In sprite mode, the cursor row is marked as scrolling after each frame. In text mode the
      // marker is cleared if the cursor row never took it, so the row is measured again next
      // frame.
      if(spriteRows) {
         scrollingCursor = cursor;
      } else if(scrollingCursor != cursor) {
         scrollingCursor = -1;
      }

      if(scrollable) {
         // The bounce is the absolute sine of elapsed time divided by 6, scaled to half the arrow
         // height. The up arrow moves up and the down arrow moves down by this amount.
         int bounce = MessageHud.scaleValue(MessageHud.elapsedMillis / 6, halfArrow, true);
         int arrowX = (screenWidth - GameManager.arrowImage.getWidth()) / 2;
         // rowY has already advanced past the last row's gap, so the gap is taken back off.
         int lastRowY = rowY - rowGap;
         GameManager.arrowImage.draw(graphics, arrowX, listTop - bounce);
         GameManager.arrowImage.drawRotated(graphics, arrowX, lastRowY + halfArrow + bounce, 1);
      }

   }

   public static void loadMenu(int[] data) {
      menuData = data;
      int entryCount = data[6];
      int maxWidth = 0;
      itemCount = 0;
      // The highest stage item allowed is one past the unlocked stage, capped at 9.
      int maxStage = InputLock.getUnlockedStage() + 1;
      if(maxStage >= 10) {
         maxStage = 9;
      }

      for(int entry = 0; entry < entryCount; ++entry) {
         int offset = 7 + entry * 2;
         int textId = data[offset];
         int itemId = data[offset + 1];
         // Items above 2000 are stage entries and are kept only up to maxStage. For example,
         // unlocked stage 3 keeps 2001 to 2004 and drops 2005. The negative ids and ids 1003 and
         // 1004 each depend on a feature flag or on sound or vibration being available.
         if((itemId <= 2000 || itemId - 2000 <= maxStage) && (itemId != -5 || GameEngine.featureEnabled[2]) && (itemId != -4 || GameEngine.featureEnabled[0]) && (itemId != -3 || !GameEngine.noSound || !GameEngine.noVibration) && (itemId != 1003 || !GameEngine.noSound) && (itemId != 1004 || !GameEngine.noVibration)) {
            if(itemId == 1004) {
               // Ids 1004 and 1003 take their on or off text from the current setting.
               textId = SettingsToggles.isVibrationOn()?570360104:570360105;
            } else if(itemId == 1003) {
               textId = SettingsToggles.isSoundOn()?570360102:570360103;
            }

            itemIds[itemCount] = itemId;
            labels[itemCount] = ResourceLoader2.getString(textId);
            scrollWidth[itemCount] = -1;
            scrollOffset[itemCount] = 0;
            if(GameManager.textOnly) {
               int width = GameManager.hintFont.stringWidth(labels[itemCount]);
               if(width > maxWidth) {
                  maxWidth = width;
               }
            }

            ++itemCount;
         }
      }

      if(GameManager.textOnly) {
         // In text-only mode the row width is the widest kept label.
         itemWidth = maxWidth;
      }

      MessageHud.slideIn();
      MessageHud.showMessage(data[1]);
      int rowHeight = itemHeight;
      int rowGap = rowHeight / 4;
      int rect = listRect;
      MessageHud.layoutPanel(rect, true);
      int rectHeight = RectPool.getHeight(rect);
      // The height of all rows without a trailing gap. For example, 6 rows of 20 with a gap of 5
      // give 145.
      int totalHeight = itemCount * (rowHeight + rowGap) - rowGap;
      int listHeight;
      if(totalHeight <= RectPool.getHeight(rect)) {
         visibleCount = itemCount;
         listHeight = totalHeight;
      } else {
         // When the rows do not fit, room is kept for two arrows plus a quarter arrow. With a
         // panel of 120 and arrows of 8, that is 18, so (120-18)/25 = 4 rows are visible and the
         // list is 113 high.
         int arrowSpace = (GameManager.arrowImage.getHeight() << 1) + GameManager.arrowImage.getHeight() / 4;
         visibleCount = (rectHeight - arrowSpace) / (rowHeight + rowGap);
         listHeight = visibleCount * (rowHeight + rowGap) - rowGap + arrowSpace;
      }

      // The list is centred vertically in the panel. The 113-high list above starts 3 pixels below
      // the panel top.
      listTop = RectPool.getY(rect) + (RectPool.getHeight(rect) - listHeight) / 2;
      MessageHud.elapsedMillis = 0;
      firstVisible = 0;
      cursor = 0;
      // The selection is reset to the top before the rows are animated in.
      layoutItems();
      MessageHud.setLabels(data[5], data[3]);
      MessageHud.layoutLabels(false);
   }

   public static boolean isAnimating() {
      if(!MessageHud.isIdle()) {
         return true;
      } else {
         // Only visible rows are checked; hidden rows are snapped and never animate.
         for(int row = firstVisible; row < firstVisible + visibleCount; ++row) {
            if(!items[row][0].isFinished()) {
               return true;
            }
         }

         return false;
      }
   }

   public static void close() {
      MessageHud.slideOut();
      MessageHud.fadeMessageOut();
      animateItems();
   }

   public static void layoutItems() {
      for(int i = 0; i < itemCount; ++i) {
         if(i >= firstVisible && i < firstVisible + visibleCount) {
            // Visible rows ease in from one row width off the left edge to 35 for the cursor or 20
            // otherwise, over 900. Each row starts 100 later than the one above.
            Tween.setupEaseOut(items[i], -itemWidth, i == cursor?35:20, 900, 100 * i, 0);
         } else {
            // Hidden rows snap to 20 so they are already in place when scrolled into view.
            items[i][0].start(20, 20, 0, 0);
            items[i][0].setNext(null);
         }
      }

   }

   public static void animateItems() {
      for(int i = 0; i < itemCount; ++i) {
         int current = items[i][0].getValue();
         // The delay is 100 for the cursor row and 50 times the index for the others, so row 0
         // leaves at once unless it holds the cursor.
         Tween.setupEaseIn(items[i], current, -itemWidth, 1000, cursor == i?100:50 * i, 0);
      }

   }
}
