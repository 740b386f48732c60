/*
 * Runnable that PhotoLoadTask posts to the activity handler to apply a loaded bitmap to the
 * adapter. It replaces the selected row's photo when selectedIndex is 0 or more, and otherwise
 * appends a row with an empty comment. Any exception only shows the load-failure message.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

class PhotoApplyTask implements Runnable {
    final PhotoLoadTask loadTask;
    final Bitmap bitmap;
    PhotoApplyTask(PhotoLoadTask loadTask, Bitmap bitmap)
    {
        this.loadTask=loadTask;
        this.bitmap=bitmap;
    }

    @Override
    public void run() {
        try
        {
            if (loadTask.activity.adapter.selectedIndex>=0)
            {
                loadTask.activity.adapter.setPhoto(bitmap);
            }
            else
            {
                loadTask.activity.adapter.addItem(bitmap, "");
            }
        }
        catch(Exception error)
        {
            loadTask.activity.onInfo(loadTask.activity.getString(R.string.error__load_photo_failure));
        }
    }
}
