/*
 * Click listener for the photo view that forwards each tap to onPhotoClick, which may open the
 * source picker.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {

    final DriverInfoFragment outer;

    PhotoClickListener(DriverInfoFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.onPhotoClick();
    }
}
