package ru.calbeto.taxi.driver.selfregister;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.model.PhotoScreen;

public class ImageFieldItem
        extends
        FieldItem {

    public String fieldId;
    public String hint;
    public boolean galleryAllowed;
    OnConfirmListener onCancel;
    OnImageListener onReady;
    PhotoScreen imageData;
    int imageSize;
    int width;
    int height;

    public Bitmap getBitmap() {
        // The bitmap lives in imageData. With no imageData, get returns null and set does nothing.
        return imageData != null ? imageData.getImage() : null;
    }

    public void setBitmap(Bitmap bitmap) {
        if (imageData != null)
            imageData.setImage(bitmap);
    }
    public ImageFieldItem(PhotoScreen data, OnImageListener ready, OnConfirmListener cancel) {
        // Fills the general constructor from PhotoScreen in this order: cancel text goes to cancelText,
        // success text to readyText, id to fieldId, hint to hint, gallery to galleryAllowed, and
        // image size, width and height to imageSize, width and height.
        this(data.getCancelText(),
                data.getSuccessText(),
                data.getId(),
                data.getHint(),
                data.getGallery(),
                data.getImgSize(),
                data.getSizeW(),
                data.getSizeH(),
                ready,
                cancel
        );
        // Set after the delegated constructor. Only this constructor links the item to a
        // PhotoScreen.
        imageData = data;
    }
    public ImageFieldItem(String cancelText, String readyText, String fieldId, String hint, boolean galleryAllowed, int imageSize, int
            width, int height, OnImageListener ready, OnConfirmListener cancel) {
        super(cancelText, readyText);

        this.fieldId = fieldId;
        this.hint = hint;
        this.galleryAllowed = galleryAllowed;

        onReady = ready;
        onCancel = cancel;

        this.imageSize = imageSize;
        this.width = width;
        this.height = height;
    }

}
