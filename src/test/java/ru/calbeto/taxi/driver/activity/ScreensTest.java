/*
 * Checks three standalone screens: the message to the dispatcher and the privacy policy page, both
 * opened from MainActivity's menu, and the file picker opened from the signals options. Each test
 * builds the target activity from the intent Robolectric recorded, drives its views or listeners
 * directly, and checks the result that comes back.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.taxi.driver.OptionsActivity_Signals;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Gives each test a fresh directory that is removed afterwards, so the picker lists only what
     * this test creates.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void messageToDispatcherIsSentAndAnEmptyOneIsNot() throws Exception {
        run = new AppRun();
        MainActivity main = run.start(true);
        shadowOf(main).clickMenuItem(R.id.menu__id_item__message);
        ActivitySendMessageToMaxima screen = Robolectric.buildActivity(ActivitySendMessageToMaxima.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // A message of spaces only must not be sent, and the screen must stay open.
        screen.messageView.setText("  ");
        screen.sendButton.performClick();
        assertFalse(screen.isFinishing());
        screen.messageView.setText("Колесо спустило, буду через 10 минут");
        screen.sendButton.performClick();
        assertTrue(screen.isFinishing());
        // The text travels as the first string field of a DRIVER_MESSAGE packet.
        assertEquals("Колесо спустило, буду через 10 минут", run.server.awaitPacket(PacketTypes.DRIVER_MESSAGE, 5000).string(0));
        // Nothing more arrives within 200 ms, so the blank message produced no packet and the real
        // one was sent once.
        assertNull(run.server.awaitPacket(PacketTypes.DRIVER_MESSAGE, 200));
    }

    @Test
    public void privacyPolicyPageShowsAndCloses() throws Exception {
        run = new AppRun();
        // Points the policy page at the test server, so the URL serves a real page.
        String url = "http://127.0.0.1:" + run.server.getPort() + "/privacy_policy";
        // Stored before MainActivity starts.
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("privacy_policy_url", url).commit();
        MainActivity main = run.start(true);
        shadowOf(main).clickMenuItem(R.id.menu__id_item__privacy_policy);
        ActivityPrivacyPolicy screen = Robolectric.buildActivity(ActivityPrivacyPolicy.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        WebView web = screen.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView does not fetch pages, so the URL is read directly to prove the
        // server serves HTML there.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));
        // onPageFinished is called by hand for the same reason; hiding the progress bar depends on
        // it.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, screen.progressBar.getVisibility());

        screen.findViewById(R.id.id_btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void fileInOwnFolderIsPickedAndItsPathReturns() throws Exception {
        run = new AppRun();
        File sounds = folder.newFolder("sounds");
        File bell = new File(sounds, "bell.mp3");
        assertTrue(bell.createNewFile());
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(OptionsActivity_Signals.KEY_DEFAULT_SOUND_PATH, folder.newFile("old.mp3").getPath()).commit();
        OptionsActivity_Signals options = Robolectric.buildActivity(OptionsActivity_Signals.class).setup().get();
        Preference soundPath = options.findPreference(OptionsActivity_Signals.KEY_DEFAULT_SOUND_PATH);
        // Calls the preference's click listener directly, since a preference screen has no view
        // click to simulate here.
        soundPath.getOnPreferenceClickListener().onPreferenceClick(soundPath);
        Intent pick = shadowOf(options).getNextStartedActivity();
        ActivitySelectFile picker = Robolectric.buildActivity(ActivitySelectFile.class, pick).setup().get();

        // The first entry is the parent-folder entry.
        assertEquals("..", ((FileItem) picker.adapter.getItem(0)).name);
        // Opening the folder reloads the adapter, so the file's index is looked up afresh
        // afterwards.
        picker.getListView().performItemClick(null, indexOf(picker, "sounds"), 0);
        picker.getListView().performItemClick(null, indexOf(picker, "bell.mp3"), 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The chosen file comes back as an absolute path under the result extra.
        assertEquals(bell.getAbsolutePath(), result.getStringExtra("result"));

        shadowOf(options).receiveResult(pick, Activity.RESULT_OK, result);
        // Once the options screen gets the result, the preference summary shows the new path.
        assertEquals(bell.getAbsolutePath(), soundPath.getSummary());
    }

    /**
     * Linear search by entry name; if the name is missing it throws AssertionError, so the test
     * fails naming the missing entry.
     */
    static int indexOf(ActivitySelectFile picker, String name) {
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            if (((FileItem) picker.adapter.getItem(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
