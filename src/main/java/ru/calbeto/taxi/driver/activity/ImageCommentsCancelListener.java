/*
 * Cancel button handler: it returns RESULT_CANCELED to the caller and closes the
 * photo-with-comments screen, doing nothing with the rows.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

class ImageCommentsCancelListener implements View.OnClickListener {
    final ActivityImageWithComments activity;

    ImageCommentsCancelListener(ActivityImageWithComments activity)
    {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
