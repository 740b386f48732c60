/*
 * Application subclass that stores the application context in a static field and hands it to the
 * location tracker. It also routes ErrorReporter2 output to a ToastLogListener.
 */
package ru.calbeto.taxi.driver.app;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import ru.calbeto.gps.LocationTracker;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.ToastLogListener;

public class AppAplication extends Application {

    public static Context appContext;

    static {
        // Runs when the class loads, before any activity starts, so compat views can use vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {

        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        LocationTracker.setContext(appContext);
        ErrorReporter2.listener = new ToastLogListener();
    }
}
