/*
 * Application class whose onCreate queries the secure ANDROID_ID setting through the base
 * context's content resolver, and whose attachBaseContext passes straight to the superclass.
 */
package com.brinevel.paiduiplus;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

public class PaiduiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Settings.Secure.getString(getBaseContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
