/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (LitePal is not served here): a plain
 * Application. The app's Application subclass calls LitePal.initialize itself.
 */
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {
}
