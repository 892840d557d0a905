/*
 * Builds and loads the AppSettings in the constructor, so the settings exist before onCreate runs.
 * onCreate then publishes this object through the static instance field, which screens read the
 * settings from.
 */
package com.mellerel.android.zaid;

import android.app.Application;

import app.share.AppSettings;
import app.share.InheritanceCalculator;

public class ZaidApplication extends Application {

    public static ZaidApplication instance;
    public final AppSettings settings;
    public InheritanceCalculator calculator;

    public ZaidApplication() {
        AppSettings appSettings = new AppSettings();
        appSettings.load();
        settings = appSettings;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

}
