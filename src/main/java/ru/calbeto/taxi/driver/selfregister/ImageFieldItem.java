package ru.calbeto.taxi.driver.selfregister;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.model.PhotoScreen;

public class ImageFieldItem
        extends
        FieldItem {

    public String title;
    public String hint;
    public boolean required;
    OnConfirmListener onClear;
    OnImageListener onSelect;
    PhotoScreen imageData;
    int minSize;
    int maxSize;
    int quality;

    public Bitmap getBitmap() {
        // The bitmap lives in imageData. With no imageData, get returns null and set does nothing.
        return imageData != null ? imageData.getImage() : null;
    }

    public void setBitmap(Bitmap bitmap) {
        if (imageData != null)
            imageData.setImage(bitmap);
    }
    public ImageFieldItem(PhotoScreen data, OnImageListener select, OnConfirmListener clear) {
        // Fills the general constructor from PhotoScreen in this order: cancel text goes to cancelText,
        // success text to readyText, id to title, hint to hint, gallery to required, and image
        // size, width and height to minSize, maxSize and quality.
        this(data.getCancelText(),
                data.getSuccessText(),
                data.getId(),
                data.getHint(),
                data.getGallery(),
                data.getImgSize(),
                data.getSizeW(),
                data.getSizeH(),
                select,
                clear
        );
        // Set after the delegated constructor. Only this constructor links the item to a
        // PhotoScreen.
        imageData = data;
    }
    public ImageFieldItem(String cancelText, String readyText, String title, String hint, boolean required, int minSize, int
            maxSize, int quality, OnImageListener select, OnConfirmListener clear) {
        super(cancelText, readyText);

        this.title = title;
        this.hint = hint;
        this.required = required;

        onSelect = select;
        onClear = clear;

        this.minSize = minSize;
        this.maxSize = maxSize;
        this.quality = quality;
    }

}
