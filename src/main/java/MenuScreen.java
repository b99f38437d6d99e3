import javax.microedition.lcdui.Graphics;

/**
 * MenuScreen - shows menu and message screens.
 */
public final class MenuScreen {

    /**
     * Allocated on first use and reused by every menu and message.
     */
    private static int pendingScreen = -1;

    /**
     * Slots 2 and 4 of menuItems are the scenes for the left and right keys; 1000 means stay. Left
     * wins when both are pressed unless its slot is 1000.
     */
    static void showScreen(int screen) {
        InfoPanel.scroll(screen);
        MenuRenderer.update();
        boolean leftPressed = KeyHandler.hasFlag(8388608);
        boolean rightPressed = KeyHandler.hasFlag(16777216);
        if (leftPressed || rightPressed) {
            if (leftPressed && menuItems[2] != 1000) {
                Renderer.setScene(menuItems[2]);
            } else if (rightPressed && menuItems[4] != 1000) {
                Renderer.setScene(menuItems[4]);
            }
        }
    }

    static void paintScreen(Graphics g) {
        InfoPanel.paint(g);
        MenuRenderer.paint(g);
    }

    static void showMenu(int[] items) {
        if (pendingScreen == -1) {
            pendingScreen = LayoutTable.allocate();
        }
        menuItems = items;
        InfoPanel.hasIcon = true;
        int screen = pendingScreen;
        InfoPanel.layoutItem(screen, false);
        String title;
        // Formatted from several strings and the version; the extra text is appended only when
        // cheats are enabled.
        if (items[1] == 570360247) {
            title = StringUtils.format(StringTable.getString(570360247),
                    new String[]{
                StringTable.getString(570360074),
                GameState.appVersion,
                StringTable.getString(570360085),
                StringTable.getString(570360078),
                StringTable.getString(570360079),
                GameState.cheatsEnabled ? ("$Name: COD6_20090917-2353_J $\n\n"
                        + StringTable.getString(570360111))
                        : ""
            });
        } else {
            title = StringTable.getString(items[1]);
        }
        MenuRenderer.showItem(title, screen, false, false, items[6] == 1, false);
        InfoPanel.setLabels(items[5], items[3]);
    }

    /**
     * 1000 and 1002 give 570360106; 1001 and 5 give 570360107.
     */
    private static int mapCommand(int command) {
        if (command != 1001 && command >= 1000) {
            return 570360106;
        }
        return 570360107;
    }

    static void showMessage(String message, int left, int right) {
        if (pendingScreen == -1) {
            pendingScreen = LayoutTable.allocate();
        }
        // Only slots 2 and 4 matter here; showScreen reads them for key handling.
        menuItems = new int[]{
            0, -1, left, -1, right, -1
        };
        InfoPanel.hasIcon = true;
        int screen = pendingScreen;
        InfoPanel.layoutItem(screen, false);
        MenuRenderer.showItem(message, screen, false, false, true, false);
        InfoPanel.setLabels(mapCommand(right), mapCommand(left));
    }

    private static int[] menuItems;
}
