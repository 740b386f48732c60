package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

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
        ArrayList vector=activity.adapter.getItems();
        ServiceManager.getInstance().setImageComments(vector, activity.requestId = IdGenerator.nextLong(), activity);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
