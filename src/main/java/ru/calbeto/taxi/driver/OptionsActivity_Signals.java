/*
 * Preference screen with one custom entry for the default sound file. onCreate loads the XML,
 * hooks up the entry's click listener and shows the current path. A click starts
 * ActivitySelectFile for a result, and onActivityResult writes the returned path to the
 * preferences and refreshes the summary. The path is always read from the default preferences,
 * never cached in a field.
 */
package ru.calbeto.taxi.driver;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;

import ru.calbeto.taxi.driver.activity.ActivitySelectFile;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * Settings of the signals: the default sound file, picked through ActivitySelectFile and stored in
 * the default preferences under {@link #KEY_DEFAULT_SOUND_PATH}.
 */
public class OptionsActivity_Signals extends PreferenceActivity {
    public static final String KEY_DEFAULT_SOUND_PATH = "default_sound_path";
    static final int REQUEST_SOUND_PATH = 1;

    Preference soundPathPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options_signals);
        // The XML must declare a preference with this key; otherwise the next line throws on null.
        soundPathPreference = findPreference(KEY_DEFAULT_SOUND_PATH);
        soundPathPreference.setOnPreferenceClickListener(new SoundPathClickListener(this));
        showSoundPath();
    }

    /**
     * Opens the file picker in the folder of the stored sound file (the storage root when none).
     */
    void editDefaultSoundPath() {
        Intent intent = new Intent(this, ActivitySelectFile.class);
        String path = getSoundPath();
        // An empty path, or a bare file name with no parent directory, leaves start_folder unset.
        if (path.length() > 0 && new File(path).getParentFile() != null) {
            intent.putExtra("start_folder", new File(path).getParent());
        }
        intent.putExtra("show_folders_only", false);
        intent.putExtra("list_layout", R.layout.select_file_item);
        intent.putExtra("list_id_image_view", R.id.ivFileIcon);
        intent.putExtra("list_id_text_view", R.id.tvFileName);
        intent.putExtra("list_id_image_folder", R.drawable.ic_folder);
        intent.putExtra("list_id_image_file", R.drawable.ic_file);
        startActivityForResult(intent, REQUEST_SOUND_PATH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, cancellations and missing data are ignored, and the stored
        // path stays as it was.
        if (requestCode == REQUEST_SOUND_PATH && resultCode == RESULT_OK && data != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(KEY_DEFAULT_SOUND_PATH, data.getStringExtra("result")).commit();
            showSoundPath();
        }
    }

    String getSoundPath() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_DEFAULT_SOUND_PATH, "");
    }

    void showSoundPath() {
        String path = getSoundPath();
        // An empty stored path, which is also the default, shows the placeholder text instead.
        soundPathPreference.setSummary(path.length() > 0 ? path : getString(R.string.options_signals_no_sound_path));
    }
}
