/*
 * Drives the referral screen under Robolectric. Each test makes an AppRun, sets any server-side
 * data first, then logs in through MainActivity and opens ActivityReferences through openFromMenu.
 * It then waits for the server's answer to reach the views. openFromMenu is static so
 * SmsInviteTest can reuse the same login-and-open path.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.stubs.server.DispatchServer;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    /**
     * Assigned as the first step of every test, because tearDown calls run.stop() on it
     * unconditionally.
     */
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * Logs in, has the stand-in send the driver's state screen with command 162 in its menu, taps
     * that cell and opens the screen MainActivity started.
     */
    static ActivityReferences openFromMenu(AppRun run) throws Exception {
        MainActivity main = run.start(true);
        run.tapMenuCommand(main, "162|0|Пригласить друга");
        // Under Robolectric, MainActivity's startActivity only records the intent, so the screen
        // has to be built by hand from that intent to receive its extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityReferences.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller looks them up.
        return Robolectric.buildActivity(ActivityReferences.class, next).setup().get();
    }

    /** Command 162 opens the referral screen, which shows the server's texts for this account. */
    @Test
    public void referralScreenShowsServerTexts() throws Exception {
        run = new AppRun();
        ActivityReferences screen = openFromMenu(run);
        TextView code = screen.findViewById(R.id.tvPromoCode);
        // The texts arrive from the server after setup, so the test waits on the code field
        // becoming non-empty before reading it and the description.
        run.await(() -> code.getText().length() > 0);
        assertEquals("DRIVER", code.getText().toString());
        String description = ((TextView) screen.findViewById(R.id.tvDescription)).getText().toString();
        // The description must end with the same code the code field shows.
        assertTrue(description, description.endsWith("с кодом DRIVER"));
        // The placeholder in brackets must have been replaced before display, not shown raw.
        assertTrue(description, !description.contains("[НАЗВАНИЕ_ПРИЛОЖЕНИЯ]"));
    }

    /** A closed programme: the server's text is shown and the screen closes. */
    @Test
    public void closedProgrammeShowsServerTextAndCloses() throws Exception {
        run = new AppRun();
        // Configured on the server before the screen is opened, so the screen's answer already
        // carries the closed state.
        run.server.setReferralClosed(DispatchServer.DEFAULT_LOGIN, true);
        ActivityReferences screen = openFromMenu(run);
        // The screen closes itself once the answer arrives, so the test waits instead of asserting
        // at once.
        run.await(screen::isFinishing);
        // The toast must repeat the server's own wording, with the login in it.
        assertEquals("Программа для driver закрыта", ShadowToast.getTextOfLatestToast());
    }

    /** The friends' list (menu item of the referral screen) shows each friend's progress. */
    @Test
    public void friendsListShowsStatuses() throws Exception {
        run = new AppRun();
        // The first friend at 2 of 5 must show the progress string, and the second, at 5 of 5 with
        // the last flag true, must show the completed string.
        run.server.addFriend(DispatchServer.DEFAULT_LOGIN, "Иван", 2, 5, 0, false);
        run.server.addFriend(DispatchServer.DEFAULT_LOGIN, "Пётр", 5, 5, 0, true);
        ActivityReferences screen = openFromMenu(run);
        // Selects the referral screen's menu item that starts the friends list; the started intent
        // is then picked up below.
        shadowOf(screen).clickMenuItem(8000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        ActivityController<ActivityReferences_FriendsStatuses> friends =
                Robolectric.buildActivity(ActivityReferences_FriendsStatuses.class, next).setup().visible();
        ListView list = friends.get().findViewById(R.id.list);
        // Both friends come back asynchronously; rows are read only once the adapter holds exactly
        // two.
        run.await(() -> list.getAdapter().getCount() == 2);
        // A ListView creates child views only during layout; without measure and layout,
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Иван", ((TextView) list.getChildAt(0).findViewById(R.id.tvFriendName)).getText().toString());
        // The expected text comes from the same resource formatted with 2 and 5, so the check
        // holds whatever the translation says.
        assertEquals(friends.get().getString(R.string.references__friend_progress, 2, 5),
                ((TextView) list.getChildAt(0).findViewById(R.id.tvFriendProgress)).getText().toString());
        assertEquals(friends.get().getString(R.string.references__friend_completed),
                ((TextView) list.getChildAt(1).findViewById(R.id.tvFriendProgress)).getText().toString());
    }
}
