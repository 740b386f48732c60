/*
 * Drives the signal-sound preference end to end with Robolectric. Each screen is built from the
 * intent the previous one started, because Robolectric does not launch activities itself. The
 * picker's result is handed back to the options screen by hand.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import ru.calbeto.taxi.driver.activity.ActivitySelectFile;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class SignalSettingsTest {
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** Menu → signal settings → the sound file preference → the file picker → the chosen file is stored. */
    @Test
    public void chosenSoundFileIsStored() throws Exception {
        // The picker lists external storage only when it is mounted, so the storage is mounted and
        // an empty signal.mp3 is placed there before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sound = new File(Environment.getExternalStorageDirectory(), "signal.mp3");
        sound.getParentFile().mkdirs();
        sound.createNewFile();
        run = new AppRun();
        MainActivity main = run.start(false);
        // The menu click only records an intent; it is read back and built into
        // OptionsActivity_Signals.
        shadowOf(main).clickMenuItem(R.id.menu__id_item__signals);
        Intent next = shadowOf(main).getNextStartedActivity();
        OptionsActivity_Signals options = Robolectric.buildActivity(OptionsActivity_Signals.class, next).setup().get();
        ListView preferences = options.getListView();
        // Position 0 is the sound file preference, which starts ActivitySelectFile.
        preferences.performItemClick(null, 0, 0);
        Intent pick = shadowOf(options).getNextStartedActivity();

        ActivitySelectFile picker = Robolectric.buildActivity(ActivitySelectFile.class, pick).setup().get();
        ListView files = picker.getListView();
        int row = 0;
        // Finds the row whose name text is signal.mp3 rather than assuming its position.
        while (!sound.getName().equals(((TextView) files.getAdapter().getView(row, null, files).findViewById(R.id.tvFileName)).getText().toString())) {
            row++;
        }
        files.performItemClick(null, row, row);
        // Passes the picker's result code and intent to the options screen, as the platform would
        // when the picker finishes.
        shadowOf(options).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The path must land both in the default SharedPreferences and in the preference's
        // summary.
        assertEquals(sound.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(run.app)
                .getString(OptionsActivity_Signals.KEY_DEFAULT_SOUND_PATH, null));
        assertEquals(sound.getAbsolutePath(), options.findPreference(OptionsActivity_Signals.KEY_DEFAULT_SOUND_PATH).getSummary());
    }
}
