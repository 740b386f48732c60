/*
 * Click handler for a row's change button: getView sets the button's id to its row position, so
 * that id becomes selectedIndex and the next photo replaces that row.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ChangePhotoClickListener implements View.OnClickListener {
    final ImageCommentsAdapter adapter;

    ChangePhotoClickListener(ImageCommentsAdapter adapter)
    {
        this.adapter=adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedIndex=v.getId();
        adapter.requestPhoto();
    }
}
