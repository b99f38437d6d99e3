/*
 * Lays out one wrapped text at a time inside pooled rectangles and reveals it page by page, with
 * an optional frame and paging arrows. init must run first, because it allocates the three tweens
 * and three rectangle ids. startText then wraps the text and sizes the windows. updateText runs
 * each frame to play the opening tween, blink, reveal characters and page on key 16, and paintText
 * draws the visible lines. lineData holds the character buffer in row 0 and each line's start
 * offset and length in rows 1 and 2. saveState and restoreText carry the paging fields through an
 * int array.
 */
import javax.microedition.lcdui.Graphics;

public class TextScroller {
    public static boolean active;
    public static boolean blinkOn;
    public static int blinkCount;
    public static int blinkTimer;
    static String text;
    static int savedPos;
    static boolean scrollable;
    static boolean showFrame;
    static boolean centerLines;
    static boolean hasMoreArrows;
    static int visibleLines;
    static int topLine;
    static int xOffset;
    static int yOffset;
    static boolean atEnd;
    static char[][] lineData;
    static int subLineTicks;
    static int revealedChars;
    static boolean finished;
    static boolean autoScroll;
    static Tween[] animations;
    static int textWindow;
    static int arrowWindow;
    static int frameWindow;

    static {
        blinkCount = 0;
        blinkTimer = 0;
    }

    static void init() {
        animations = new Tween[3];
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new Tween();
        }
        textWindow = RectPool.allocateId();
        arrowWindow = RectPool.allocateId();
        frameWindow = RectPool.allocateId();
        blinkOn = false;
        blinkCount = 0;
        blinkTimer = 0;
    }

    static void startText(String str, int r, boolean scroll, boolean frame, boolean center, boolean auto) {
        hasMoreArrows = false;
        topLine = 0;
        subLineTicks = 0;
        // Non-scrolling text starts as finished, so the key-driven paging in updateText, which
        // requires !finished, does not run for it.
        finished = !scroll;
        xOffset = 0;
        yOffset = 10;
        active = true;
        atEnd = false;
        blinkOn = false;
        blinkCount = 0;
        blinkTimer = 0;
        scrollable = scroll;
        showFrame = frame;
        centerLines = center;
        text = str;
        RectPool.copyRect(r, textWindow);
        RectPool.copyRect(r, arrowWindow);
        // Only textWindow is shrunk for the frame; arrowWindow keeps the full rectangle, and
        // paintFrame draws from arrowWindow.
        if (showFrame) {
            RectPool.inflateRect(textWindow, -5);
            RectPool.growWidth(textWindow, -2);
            RectPool.growHeight(textWindow, -2);
        }
        lineData = GameManager.hintFont.wrapText(str, RectPool.getWidth(textWindow));
        int lineCount = lineData[1].length;
        // Each line advances by the font height minus 10; with a height of 26, four lines need 64
        // pixels.
        int totalHeight = lineCount * (GameManager.hintFont.getHeight() - 10);
        // When non-scrolling text overflows its window, a window of zero or negative height is
        // grown to fit every line. Otherwise one arrow height is reserved above and below: with an
        // 8-pixel arrow, the window moves down 8 and loses 16.
        if (!scroll && totalHeight > RectPool.getHeight(textWindow)) {
            if (RectPool.getHeight(textWindow) <= 0) {
                RectPool.setHeight(textWindow, totalHeight);
            } else {
                int arrowH = GameManager.arrowImage.getHeight();
                hasMoreArrows = true;
                RectPool.moveY(textWindow, arrowH);
                RectPool.growHeight(textWindow, -arrowH * 2);
            }
        }
        // A 60-pixel window with a 16-pixel line step fits 60 / 16 = 3 lines, capped by the line
        // count.
        visibleLines = Math.min(lineCount, RectPool.getHeight(textWindow) / (GameManager.hintFont.getHeight() - 10));
        if (scroll) {
            // Scrolling text trims the leftover height evenly from both windows so the lines sit
            // centred; for example, 60 - 48 = 12 pixels gives a move of 6 and a shrink of 12.
            int visibleHeight = visibleLines * (GameManager.hintFont.getHeight() - 10);
            if (visibleHeight < RectPool.getHeight(textWindow)) {
                int extra = RectPool.getHeight(textWindow) - visibleHeight;
                RectPool.moveY(textWindow, extra / 2);
                RectPool.growHeight(textWindow, -extra);
                RectPool.moveY(arrowWindow, extra / 2);
                RectPool.growHeight(arrowWindow, -extra);
            }
        }
        // Needs at least one wrapped line, or topIdx is -1. maxScroll is the buffer offset just
        // past the last visible line, and revealedChars is compared against buffer offsets.
        int topIdx = Math.min(lineCount - 1, topLine + visibleLines - 1);
        int maxScroll = lineData[1][topIdx] + lineData[2][topIdx];
        autoScroll = auto;
        // Auto-scrolling text reveals from the first character; otherwise the whole first page is
        // revealed at once.
        if (autoScroll) {
            revealedChars = 0;
        } else {
            revealedChars = maxScroll;
        }
    }

    static void updateText(int dt) {
        // While the first tween runs, updateText returns early, so blinking, revealing, paging and
        // arrow-key scrolling all wait for it.
        if (!animations[0].isFinished()) {
            animations[0].update(dt);
            return;
        }
        // When not auto-scrolling, blinkOn toggles each time more than 33 ms pass, six times in
        // all, and is then forced off. paintText draws nothing while blinkOn is set.
        if (!autoScroll && blinkCount < 6) {
            blinkTimer += dt;
            if (blinkTimer > 33) {
                blinkOn = !blinkOn;
                blinkTimer = 0;
                blinkCount++;
            }
            if (blinkCount >= 6) {
                blinkOn = false;
            }
        }
        if (scrollable) {
            advanceScroll(dt);
        } else {
            // Either key 16 confirms, or key 4194304 confirms while a MessageBox is active.
            boolean confirm = KeyInput.isHeld(16)
                    || (MessageBox.isActive() && KeyInput.isHeld(4194304));
            if (confirm && !finished) {
                int lineCount = lineData[2].length;
                int topIdx = Math.min(lineCount - 1, topLine + visibleLines - 1);
                int maxScroll = lineData[1][topIdx] + lineData[2][topIdx];
                atEnd = topIdx >= lineCount - 1;
                if (atEnd) {
                    finished = true;
                } else {
                    topLine = nextTopLine();
                    // A page that would run past the end is shortened to the remaining lines: with
                    // 10 lines, topLine 8 and 4 visible lines, visibleLines becomes 2.
                    if (topLine + visibleLines > lineCount) {
                        visibleLines = lineCount - topLine;
                        revealedChars = maxScroll;
                    }
                }
            }
        }
        clampTopLine();
    }

    static void advanceScroll(int dt) {
        int lineCount = lineData[2].length;
        int topIdx = Math.min(lineCount - 1, topLine + visibleLines - 1);
        int maxScroll = lineData[1][topIdx] + lineData[2][topIdx];

        // Reveals one character per 20 ms and keeps the remainder: 45 ms reveals 2 characters and
        // leaves 5 ticks for the next call.
        subLineTicks += dt;
        revealedChars += subLineTicks / 20;
        subLineTicks -= (subLineTicks / 20) * 20;

        if (revealedChars > maxScroll) {
            revealedChars = maxScroll;
        }

        boolean held = KeyInput.isHeld(16);
        if (revealedChars == maxScroll) {
            atEnd = topIdx >= lineCount - 1;
            if (held && !finished) {
                if (atEnd) {
                    finished = true;
                } else {
                    // revealedChars is not reset, so reveal of the new page continues from the
                    // previous page's end offset.
                    topLine = nextTopLine();
                    if (topLine + visibleLines > lineCount) {
                        visibleLines = lineCount - topLine;
                    }
                }
            }
        } else if (held && revealedChars != maxScroll) {
            revealedChars = maxScroll;
        }
    }

    // Skips blank single-character lines after the current page
    static int nextTopLine() {
        int lineCount = lineData[2].length;
        int next = topLine + visibleLines;
        // The loop stops before the last line, so the final line is never skipped. A line counts
        // as blank when its length is 1 and its only character is a newline.
        while (next < lineCount - 1) {
            boolean shortLine = lineData[2][next] == 1;
            boolean emptyLine = lineData[0][lineData[1][next]] == '\n';
            if (!shortLine || !emptyLine) {
                break;
            } else {
                next++;
            }
        }
        return next;
    }

    static void paintText(Graphics g) {
        if (!active || blinkOn) {
            return;
        }
        if (showFrame) {
            paintFrame(g);
        }
        int lineCount = lineData[1].length;
        char[] charBuf = lineData[0];
        char[] starts = lineData[1];
        char[] lengths = lineData[2];
        // The limit -1 turns off clipping for non-scrolling text. A scrollable line starting at or
        // past revealedChars gets a count of zero or less and is not drawn.
        int revealLimit = scrollable ? revealedChars : -1;
        int rowY = yOffset + RectPool.getY(textWindow);
        if (!scrollable) {
            // Non-scrolling text is centred vertically in its window using the current
            // visibleLines.
            rowY += (RectPool.getHeight(textWindow) - visibleLines * (GameManager.hintFont.getHeight() - 10))
                    / 2;
        }
        int startX, stripW;
        int arrowOffset;
        for (int i = 0; i < visibleLines; i++) {
            startX = xOffset + RectPool.getX(textWindow);
            int ptr = starts[i + topLine];
            int charCount = lengths[i + topLine];
            if (revealLimit > -1 && ptr + charCount > revealLimit) {
                charCount = revealLimit - ptr;
            }
            if (charCount > 0) {
                if (centerLines) {
                    // Centring measures the line's full length rather than charCount, so a partly
                    // revealed line keeps its final position.
                    stripW = GameManager.hintFont.substringWidth(text, ptr, lengths[i + topLine]);
                    startX += (RectPool.getWidth(textWindow) - stripW) / 2;
                }
                GameManager.hintFont.drawChars(g, charBuf, ptr, charCount, startX, rowY, 0, 0,
                        GameEngine.screenWidth, GameEngine.screenHeight, Graphics.TOP | Graphics.LEFT);
            }
            rowY += GameManager.hintFont.getHeight() - 10;
        }
        if (hasMoreArrows) {
            startX = xOffset + RectPool.getX(arrowWindow)
                    + (RectPool.getWidth(arrowWindow) - GameManager.arrowImage.getWidth()) / 2;
            stripW = GameManager.arrowImage.getHeight() / 2;
            // The arrows are offset by MessageHud.scaleValue, applied to a quarter of the elapsed
            // milliseconds with half the arrow height as its limit argument.
            arrowOffset = MessageHud.scaleValue(
                    MessageHud.elapsedMillis / 4, stripW, true);
            // The up arrow appears once the view has moved off the first line; the rotated down
            // arrow appears while lines remain below the page.
            if (topLine != 0) {
                GameManager.arrowImage.draw(g, startX,
                        yOffset + RectPool.getY(textWindow) - GameManager.arrowImage.getHeight() - arrowOffset);
            }
            if (topLine + visibleLines < lineCount) {
                GameManager.arrowImage.drawRotated(g, startX,
                        yOffset + RectPool.getY(textWindow) + RectPool.getHeight(textWindow) + arrowOffset, 1);
            }
        }
    }

    static void paintFrame(Graphics g) {
        int r = frameWindow;
        RectPool.copyRect(arrowWindow, r);
        // While the first tween runs, the frame is scaled by its value over 1024 around the
        // centre: a value of 512 turns a 200x100 rectangle into 100x50, moved right by 50 and down
        // by 25.
        if (!animations[0].isFinished()) {
            int val = animations[0].getValue();
            int w = RectPool.getWidth(r) * val >> 10;
            int h = RectPool.getHeight(r) * val >> 10;
            RectPool.moveX(r, (RectPool.getWidth(r) - w) / 2);
            RectPool.moveY(r, (RectPool.getHeight(r) - h) / 2);
            RectPool.setWidth(r, w);
            RectPool.setHeight(r, h);
        }
        g.setColor(0);
        // The fill is one pixel narrower and shorter than the rectangle; the lines then draw the
        // right and bottom edges at width-1 and at width.
        g.fillRect(RectPool.getX(r), RectPool.getY(r), RectPool.getWidth(r) - 1,
                RectPool.getHeight(r) - 1);
        g.setColor(0);
        g.drawLine(RectPool.getX(r) + RectPool.getWidth(r) - 1, RectPool.getY(r),
                RectPool.getX(r) + RectPool.getWidth(r) - 1, RectPool.getY(r) + RectPool.getHeight(r) - 1);
        g.drawLine(RectPool.getX(r), RectPool.getY(r) + RectPool.getHeight(r) - 1,
                RectPool.getX(r) + RectPool.getWidth(r) - 1, RectPool.getY(r) + RectPool.getHeight(r) - 1);
        g.setColor(0);
        g.drawLine(RectPool.getX(r) + RectPool.getWidth(r), RectPool.getY(r) + 1,
                RectPool.getX(r) + RectPool.getWidth(r), RectPool.getY(r) + RectPool.getHeight(r));
        g.drawLine(RectPool.getX(r) + 1, RectPool.getY(r) + RectPool.getHeight(r),
                RectPool.getX(r) + RectPool.getWidth(r), RectPool.getY(r) + RectPool.getHeight(r));
    }

    static void clampTopLine() {
        int lineCount = lineData[1].length;
        boolean up = KeyInput.isHeld(256);
        boolean down = KeyInput.isHeld(128);
        // For non-scrolling text only, keys 256 and 128 move the view up or down by two lines.
        // topLine is then clamped so it stays between 0 and lineCount - visibleLines.
        if (!scrollable) {
            if (up) {
                topLine -= 2;
            } else if (down) {
                topLine += 2;
            }
            if (topLine + visibleLines >= lineCount) {
                topLine = lineCount - visibleLines;
            }
            if (topLine < 0) {
                topLine = 0;
            }
        }
    }

    public static void setupAnimations() {
        // The tweens are chained from 512 to 1200, then to 850, then to 1024, so the frame scale
        // overshoots full size and settles at 1024. The shown code queries only animations[0].
        animations[0].start(512, 1200, 3000, 0);
        animations[1].start(1200, 850, 3200, 0);
        animations[2].start(850, 1024, 3200, 0);
        animations[0].next = animations[1];
        animations[1].next = animations[2];
        animations[2].next = null;
    }

    public static void saveState(int[] out) {
        out[0] = savedPos;
        out[1] = topLine;
        out[2] = xOffset;
        out[3] = yOffset;
        out[4] = subLineTicks;
        out[5] = revealedChars;
        // out needs at least ten entries, and its index order differs from the field order: index
        // 6 holds finished and index 7 holds visibleLines.
        out[7] = visibleLines;
        out[6] = finished ? 1 : 0;
        out[9] = centerLines ? 1 : 0;
        out[8] = animations[0].isFinished() ? 1 : 0;
    }

    public static void restoreText(String str, int r, boolean scroll, boolean frame, boolean center,
            int[] state) {
        // startText rebuilds the layout using the current autoScroll, and the saved fields then
        // overwrite its results. The tween chain is restarted only if it had not finished when the
        // state was saved.
        startText(str, r, scroll, frame, center, autoScroll);
        savedPos = state[0];
        topLine = state[1];
        xOffset = state[2];
        yOffset = state[3];
        subLineTicks = state[4];
        revealedChars = state[5];
        visibleLines = state[7];
        finished = state[6] == 1;
        centerLines = state[9] == 1;
        if (state[8] == 0) {
            setupAnimations();
        }
    }
}
