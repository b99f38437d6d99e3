// Stand-in for the BlackBerry device API (no registry serves it): the one running UI application.
package net.rim.device.api.ui;

import net.rim.device.api.system.Application;

public class UiApplication extends Application {
    private static final UiApplication current = new UiApplication();

    public static UiApplication getUiApplication() {
        return current;
    }
}
