/*
 * Handles a click on a preference by asking the signals options screen to edit the default sound
 * path, reporting any exception through ErrorReporter2.
 */
package ru.calbeto.taxi.driver;

import android.preference.Preference;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class SoundPathClickListener implements Preference.OnPreferenceClickListener {
    final OptionsActivity_Signals signals;

    SoundPathClickListener(OptionsActivity_Signals signals) {
        this.signals = signals;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        try {
            signals.editDefaultSoundPath();
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при редактировании пути по-умолчанию к звуковым файлам", e);
        }
        // Returning false leaves the click unconsumed, so the Preference's default handling, such
        // as launching its intent, still runs.
        return false;
    }
}
