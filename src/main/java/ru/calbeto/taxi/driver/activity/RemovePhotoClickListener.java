/*
 * Remove button handler: the button's id is its row position from getView, so that map is removed
 * from items. The activity then updates its send button, and the list is redrawn.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class RemovePhotoClickListener implements View.OnClickListener {
    final ImageCommentsAdapter adapter;

    RemovePhotoClickListener(ImageCommentsAdapter adapter)
    {
        this.adapter=adapter;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        adapter.items.remove(id);
        adapter.activity.updateSendButton();
        adapter.notifyDataSetChanged();
    }
}
