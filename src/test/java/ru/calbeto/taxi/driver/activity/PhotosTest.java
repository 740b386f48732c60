/*
 * Tests the inspection photo flows against the test server's upload endpoint. A menu command opens
 * either the camera directly or ActivityImageWithComments. The helpers play the camera and gallery
 * sides through Robolectric's activity results. The tests check each uploaded photo's inspection
 * id, JPEG bytes, snapshot index and comment.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.calbeto.stubs.server.DriverServices;
import ru.calbeto.stubs.server.HttpRequest;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    static final String UPLOAD = "/driverapi/photoinspection_photo";
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    MainActivity start() throws Exception {
        run = new AppRun();
        // The write permission and mounted external storage are in place before the app starts, so
        // the shot file can be written.
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return run.start(true);
    }

    /** The camera app's part: a real small JPEG where the shot was asked for, then its result. */
    static void takeShot(Activity activity) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Writes an 8×6 JPEG at FileUtils.lastSnapshotPath, then returns RESULT_OK with no data
        // intent, because the file itself is the result.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(FileUtils.lastSnapshotPath));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The gallery's part: it answers with an image that the media provider has no row for. */
    static void pickWithNoRow(Activity activity) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The URI names media item 7, which Robolectric's content resolver has no row for.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** The comment field of the list's row at this position, as it is shown. */
    EditText field(ActivityImageWithComments screen, int position) {
        ListView list = screen.findViewById(R.id.listView1);
        // The EditText comes from the row's ImageCommentViewHolder, stored as the view's tag.
        return (EditText) ((ImageCommentViewHolder) list.getChildAt(position).getTag()).commentView;
    }

    /** Taps the add row, picks the camera, and, when a comment is given, types it into the new row. */
    void addPhoto(ActivityImageWithComments screen, String comment) throws Exception {
        // The add row sits after the existing items, at index before.
        int before = screen.adapter.getItems().size();
        ListView list = screen.findViewById(R.id.listView1);
        list.getChildAt(before).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) shadowOf(chooser).getView()).performItemClick(null, 0, 0);
        takeShot(screen);
        // Afterwards the list holds the items plus the add row, which makes before + 2 children.
        run.await(() -> list.getChildCount() == before + 2);
        if (comment != null) {
            // The new photo's row is at index before.
            assertTrue(field(screen, before).requestFocus());
            field(screen, before).setText(comment);
        }
    }

    @Test
    public void photosWithCommentsOneRemovedSaved() throws Exception {
        MainActivity main = start();
        // Command 157 opens ActivityImageWithComments for a result.
        run.tapMenuCommand(main, "157|0|Фото с комментариями");
        ActivityImageWithComments screen = Robolectric.buildActivity(ActivityImageWithComments.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // A gallery pick that its provider has no row for is reported, and the screen stays open.
        ((ListView) screen.findViewById(R.id.listView1)).getChildAt(0).performClick();
        ((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 1, 1);
        pickWithNoRow(screen);
        addPhoto(screen, "Царапина на двери");
        // A second photo without a comment, which is removed next.
        addPhoto(screen, null);
        ListView list = screen.findViewById(R.id.listView1);
        ((ImageCommentViewHolder) list.getChildAt(1).getTag()).removeButton.performClick();
        run.await(() -> list.getChildCount() == 2);
        // the last comment is typed just before Save
        addPhoto(screen, "Вмятина на бампере");
        // Save finishes the screen, and the uploads are awaited after that.
        screen.sendButton.performClick();
        assertTrue(screen.isFinishing());

        // Exactly two uploads: the removed photo is not sent, which is checked by the absence of a
        // third request within 300 ms.
        assertNotNull(run.server.awaitHttp(UPLOAD, 5000));
        assertNotNull(run.server.awaitHttp(UPLOAD, 5000));
        assertNull(run.server.awaitHttp(UPLOAD, 300));
        String[] comments = new String[2];
        for (DriverServices.Photo photo : run.server.services.photos) {
            assertEquals(screen.requestId, photo.inspection);
            // Byte 1 of a JPEG is 0xD8, the second byte of its start marker.
            assertEquals(0xd8, photo.jpeg[1] & 0xff);
            // Snapshot indexes 0 and 1 put the comments in order, with no gap for the removed
            // photo.
            comments[photo.snapshot] = photo.comment;
        }
        assertArrayEquals(new String[] {"Царапина на двери", "Вмятина на бампере"}, comments);
    }

    @Test
    public void singleCameraShotIsUploaded() throws Exception {
        MainActivity main = start();
        // Command 156 starts the camera straight from MainActivity.
        run.tapMenuCommand(main, "156|0|Осмотр");
        takeShot(main);

        HttpRequest upload = run.server.awaitHttp(UPLOAD, 5000);
        // The upload names main's requestId as its inspection and sends the file's bytes
        // unchanged.
        assertEquals(String.valueOf(main.requestId), upload.param("inspection"));
        assertArrayEquals(Files.readAllBytes(new File(FileUtils.lastSnapshotPath).toPath()), upload.body);
        DriverServices.Photo photo = run.server.services.photos.get(0);
        // A single shot has snapshot index 0.
        assertEquals(0, photo.snapshot);
    }
}
