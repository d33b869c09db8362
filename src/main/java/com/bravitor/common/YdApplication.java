package com.bravitor.common;

import android.app.Application;
import android.content.Context;

import com.bravitor.channel.Vivo;

/**
 * Gives the static utilities the application context and forwards the start to the channel.
 */
public class YdApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
        Vivo.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Vivo.getInstance().appOnCreate(this);
    }
}
