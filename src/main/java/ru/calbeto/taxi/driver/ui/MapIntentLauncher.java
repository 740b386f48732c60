/*
 * Gives two ways to start a navigation app, one without and one with a result back. Both take the
 * text to show when no app handles the intent.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Intent;

/**
 * Starts a navigation app; errorText is shown when none can handle the intent.
 */
public interface MapIntentLauncher {
    void launch(Intent intent, String errorText);

    void launchForResult(Intent intent, String errorText);
}
