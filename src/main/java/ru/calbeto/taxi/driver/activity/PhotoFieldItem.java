package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.PhotoScreen;
import ru.calbeto.taxi.driver.selfregister.ImageFieldItem;

/**
 * The image field of a photo step: the PhotoScreen's texts and sizes, with the step's submit and
 * cancel listeners.
 */
class PhotoFieldItem extends ImageFieldItem {
    final ActivityRegister activity;
    final PhotoScreen screen;

    PhotoFieldItem(ActivityRegister activity, PhotoScreen screen, PhotoSubmitListener submit, PhotoCancelListener cancel, PhotoScreen data) {
        super(data, submit, cancel);
        this.activity = activity;
        this.screen = screen;
    }
}
