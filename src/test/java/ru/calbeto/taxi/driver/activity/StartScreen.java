/*
 * Runs the app against the test server, prints what the screen shows as text and renders it, with
 * every showing dialog dimmed over it, into a 480×800 PNG. start drives the whole run: the
 * activity's decor view goes through print for the text and draw for the pixels, then each showing
 * dialog's decor view goes through the same pair in a smaller box. draw and print are static and
 * depend only on the view they are handed.
 */
package ru.calbeto.taxi.driver.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.service.ServiceManager;

/**
 * The start command of the README, not a test (surefire's default run leaves it out by its name):
 * {@code mvn -B -o test -Dtest=StartScreen} starts the stand-in dispatch server and MainActivity
 * logged in as the stand-in's driver, prints what the screen shows and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        try {
            // start returns the MainActivity it launched. The finally block stops the run even
            // when printing or saving throws, so the server and the app never outlive the command.
            MainActivity activity = run.start(true);
            View screen = activity.getWindow().getDecorView();
            // The header records the connection state and the connection-lost icon at the moment
            // of capture, so the text dump can be read against the picture.
            System.out.println("== screen (" + (ServiceManager.getInstance().isConnected() ? "connected" : "not connected")
                    + ", connection-lost icon " + (activity.connectionLostIcon.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ")");
            print(screen, "  ");
            // The bitmap matches the 480×800 box that the main screen is laid out in. Anything
            // drawn past 800 pixels falls outside the bitmap and is lost.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(screen, canvas, 480, 800);
            // The shown-dialogs list can still hold dialogs that were dismissed later, so
            // isShowing skips them.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    // Half-transparent black is painted over everything drawn so far, once per
                    // dialog. Two open dialogs therefore darken the screen twice.
                    canvas.drawColor(0x80000000);
                    System.out.println("== dialog");
                    View view = dialog.getWindow().getDecorView();
                    print(view, "  ");
                    // Each dialog is drawn in a 432×400 box at (24, 240), which leaves 24 pixels
                    // on each side (24 + 432 + 24 = 480). restore puts the origin back so the next
                    // dialog starts from the same place.
                    canvas.save();
                    canvas.translate(24, 240);
                    draw(view, canvas, 432, 400);
                    canvas.restore();
                }
            }
            // The relative path resolves against the working directory, the project root under
            // mvn. FileOutputStream throws if target does not exist.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved " + png.getAbsolutePath());
        } finally {
            run.stop();
        }
    }

    /**
     * The width is forced to exactly width, while the height may be anything up to height. The
     * view is then laid out at its measured size from (0, 0) and drawn. A view wanting less than
     * height stays shorter, and one wanting more is capped.
     */
    static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree.
     * Text views with empty text print nothing, and image views print only a content description.
     * The indent passes down unchanged, so the output is flat rather than nested.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        else if (view instanceof ImageView && view.getContentDescription() != null)
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
