package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.utils.ids.IdGenerator;

class ImageCommentsSaveListener implements View.OnClickListener {
    final ActivityImageWithComments activity;

    ImageCommentsSaveListener(ActivityImageWithComments activity)
    {
        this.activity=activity;
    }

    @Override
    public void onClick(android.view.View v) {
        // Tapping Save leaves the comment being typed focused: its field hands the text to its row
        // (CommentFocusListener) once it loses focus, before the rows are read.
        View focused = activity.getWindow().getCurrentFocus();
        if (focused != null)
            focused.clearFocus();
        ServiceManager.getInstance().setImageComments(activity.adapter.getItems(), activity.requestId = IdGenerator.nextLong(), activity);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
