package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.PhotoScreen;
import ru.calbeto.taxi.driver.selfregister.OnImageListener;

/**
 * Upload button of a photo step: sends the chosen photo and runs the success action.
 */
class PhotoSubmitListener implements OnImageListener {
    final ActivityRegister activity;
    final PhotoScreen screen;

    PhotoSubmitListener(ActivityRegister activity, PhotoScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onImageReady(PhotoScreen image) {
        activity.currentSession.sendPhoto(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getSuccessId(), image.getImage());
    }
}
