package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Gets the bitmap from photoSource and posts PhotoApplyTask to the activity handler, which changes
 * the adapter. On failure it posts a load-failure message, and errors from posting it are only
 * reported.
 */
class PhotoLoadTask implements Runnable {
    final ActivityImageWithComments activity;
    final RequestCreator photoSource;
    PhotoLoadTask(ActivityImageWithComments activity, RequestCreator photoSource)
    {
        this.activity=activity;
        this.photoSource=photoSource;
    }


    @Override
    public void run() {
        try
        {
            Bitmap bitmap=photoSource.get();
            activity.handler.post(new PhotoApplyTask(this,bitmap));
        }
        catch(Exception e)
        {
            try
            {
                activity.postInfo(activity.getString(R.string.error__load_photo_failure));
            }
            catch(Exception innerError)
            {
                ErrorReporter.report(innerError);
            }
        }
    }
}
