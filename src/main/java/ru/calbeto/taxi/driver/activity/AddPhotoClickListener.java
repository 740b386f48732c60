/*
 * Click handler for the list's extra Add cell: setting selectedIndex to -1 makes the next loaded
 * photo become a new row rather than replace one.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class AddPhotoClickListener implements View.OnClickListener {
    final ImageCommentsAdapter adapter;

    AddPhotoClickListener(ImageCommentsAdapter adapter)
    {
        this.adapter=adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedIndex=-1;
        adapter.requestPhoto();
    }
}
