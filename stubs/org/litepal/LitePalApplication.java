// Stand-in for LitePal's org.litepal.LitePalApplication: keeps the application context
// that org.litepal.crud.DataSupport opens its SQLite database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    public static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }
}
