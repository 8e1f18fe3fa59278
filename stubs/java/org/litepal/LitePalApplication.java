package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in: replaces LitePal's LitePalApplication (LitePal is not served by the registry). It keeps
 * the application context that DataSupport opens its database with.
 */
public class LitePalApplication extends Application {
    static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    /**
     * Null before the application is built; LitePal throws instead.
     */
    public static Context getContext() {
        return sContext;
    }
}
