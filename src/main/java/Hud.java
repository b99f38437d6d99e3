/*
 * Keeps static HUD state and draws it each frame. init must run before any other call: it builds
 * the six sprite animations that setItem and paint use, starts their sequences, measures the panel
 * and pip sizes and resets the counters. setItem, setMaxAmmo, setAmount, onInput and decrementLeft
 * only change fields. paint reads those fields to draw the panel, a row of ammo icons, an optional
 * ten-pip bar and the current item with its count.
 */
import javax.microedition.lcdui.Graphics;

public class Hud {
    public static int capacity;
    public static int amountCurrent;
    public static int pipCount;
    public static int itemLabelWidth;
    public static int itemLabelHeight;

    public static boolean barShown = false;
    public static int counter;
    public static int currentItemId;
    public static SpriteAnimation itemIcon;
    public static SpriteAnimation fullPip;
    public static SpriteAnimation emptyPip;
    public static int barStartX;
    public static SpriteAnimation barEnd;
    public static SpriteAnimation ammoIcon;
    public static int ammoLeft;
    public static int secondaryLeft;
    public static int useSecondary;
    public static SpriteAnimation panel;
    public static int panelWidth;
    public static int panelHeight;
    public static boolean visible;

    public static void init() {
        fullPip = new SpriteAnimation();
        emptyPip = new SpriteAnimation();
        barEnd = new SpriteAnimation();
        ammoIcon = new SpriteAnimation();
        panel = new SpriteAnimation();
        itemIcon = new SpriteAnimation();
        fullPip.setIds(5, 0);
        emptyPip.setIds(5, 0);
        barEnd.setIds(5, 0);
        ammoIcon.setIds(5, 0);
        panel.setIds(5, 0);
        itemIcon.setIds(5, 0);
        currentItemId = -1;
        counter = 0;
        fullPip.startSequence(3, false, 0);
        emptyPip.startSequence(4, false, 0);
        barEnd.startSequence(5, false, 0);
        ammoIcon.startSequence(0, false, 0);
        panel.startSequence(1, false, 0);
        panel.computeBounds();
        ammoIcon.computeBounds();
        fullPip.computeBounds();
        panelWidth = panel.boundsBuffer[4];
        panelHeight = panel.boundsBuffer[5];
        // Leaves room for ten pip widths plus a 20-pixel right margin, so ten pips and the bar end
        // fit; with a 240-wide screen and 8-wide pips this gives 240 - 20 - 80 = 140.
        barStartX = GameEngine.screenWidth - 20 - fullPip.boundsBuffer[4] * 10;
        // Addition binds before the shift, so x is (minWidth + panelWidth) / 2, not minWidth +
        // panelWidth / 2.
        panel.setPosition(SpriteLoader.minWidth + panelWidth >> 1, SpriteLoader.minHeight >> 1);
        ammoLeft = 3;
        secondaryLeft = 0;
        useSecondary = 0;
        visible = false;
    }

    /**
     * The icon is restarted and measured again only when the id changes, but the count is stored
     * on every call.
     */
    public static final void setItem(int itemId, int count) {
        if (currentItemId != itemId) {
            itemIcon.startSequence(itemId, false, 0);
            currentItemId = itemId;
            itemIcon.computeBounds();
            itemLabelWidth = itemIcon.boundsBuffer[4];
            itemLabelHeight = itemIcon.boundsBuffer[5];
        }

        counter = count;
    }

    /**
     * Must be called before setAmount, which divides by capacity; a capacity of zero makes
     * setAmount throw ArithmeticException. The pip count starts at all ten.
     */
    public static final void setMaxAmmo(int ammoCapacity) {
        capacity = ammoCapacity;
        pipCount = 10;
    }

    public static final void setAmount(int ammoAmount) {
        amountCurrent = ammoAmount;
        // Rounds up to whole tenths of capacity: amount 7 of capacity 20 gives 70 / 20 = 3 with
        // remainder 10, so 4 pips are drawn full.
        pipCount = ammoAmount * 10 / capacity;
        if (ammoAmount * 10 % capacity != 0) {
            pipCount++;
        }

    }

    /**
     * Any input other than -1 makes the panel visible. Input 0 picks sequence 1 and other values
     * pick 2. Input 79 then overrides the sequence to 10 and sets ammoLeft to zero.
     */
    public static final void onInput(int i) {
        if (i != -1) {
            panel.sequenceId = i == 0 ? 1 : 2;
        }

        if (i == 79) {
            panel.sequenceId = 10;
            ammoLeft = 0;
        }

        if (i != -1) {
            visible = true;
        }
    }

    public static final int getLeft() {
        return ammoLeft;
    }

    public static final void decrementLeft() {
        --ammoLeft;
    }

    public static final void paint(Graphics g) {
        // With no queue head nothing is drawn, including the debug marker.
        if (TileScroller.getQueueHead() == -1) {
            return;
        }

        if (visible && !CombatView.active && !ModeController.active
                && Actor.getUnit(TileScroller.getQueueHead()).getType() != 74) {
            panel.paint(g);
            int panelX = panel.offsetX;
            int panelY = panel.offsetY;
            // The first ammo icon sits half a panel width plus one icon width to the right of the
            // panel offset, and each later icon steps by one icon width.
            int ammoX = panelX + ((panelWidth >> 1) + ammoIcon.boundsBuffer[4]);
            ammoIcon.sequenceId = useSecondary == 0 ? 0 : 12;
            int ammoCount = useSecondary == 0 ? ammoLeft : secondaryLeft;

            for (int i = 0; i < ammoCount; ++i) {
                ammoIcon.setPosition(ammoX, panelY);
                ammoIcon.paint(g);
                ammoX += ammoIcon.boundsBuffer[4];
            }

            int pipX;
            if (barShown) {
                pipX = barStartX;
                barEnd.setPosition(pipX, panelY);
                barEnd.paint(g);

                for (int pipIdx = 0; pipIdx < 10; ++pipIdx) {
                    // Indexes below pipCount use fullPip and the rest use emptyPip. Every step uses
                    // fullPip's width.
                    if (pipIdx < pipCount) {
                        fullPip.setPosition(pipX, panelY);
                        fullPip.paint(g);
                    } else {
                        emptyPip.setPosition(pipX, panelY);
                        emptyPip.paint(g);
                    }

                    pipX += fullPip.boundsBuffer[4];
                }

                barEnd.setPosition(pipX, panelY);
                barEnd.paint(g);
            }

            if (currentItemId != -1) {
                // The item icon is centred at 20 pixels plus half its width from the right edge,
                // and the count text is right-aligned so it ends at the icon's left edge.
                itemIcon.setPosition(GameEngine.screenWidth - 20 - (itemLabelWidth >> 1), panel.offsetY);
                itemIcon.paint(g);
                GameManager.hintFont.drawText(g, " " + counter, GameEngine.screenWidth - 20 - itemLabelWidth,
                        panel.offsetY, Graphics.RIGHT | Graphics.VCENTER);
            }
        }

        // This marker does not depend on the panel's visibility, but it still needs a queue head
        // because of the early return above.
        if (GameController.debugMode && CharacterManager.godMode) {
            g.setColor(16711680);
            g.fillRect(GameEngine.screenWidth - 10, panel.offsetY, 10, 10);
        }
    }
}
