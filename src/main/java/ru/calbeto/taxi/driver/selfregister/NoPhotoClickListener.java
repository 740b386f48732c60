/*
 * Forwards each click on its view to the PhotoFragment given at construction; the listener keeps
 * no state besides that reference.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

class NoPhotoClickListener
        implements
        View.OnClickListener {
    final PhotoFragment owner;

    NoPhotoClickListener(PhotoFragment photoFragment) {
        super();
        this.owner = photoFragment;
    }

    @Override
    public void onClick(View v) {
        // Opens the gallery-or-camera choice, the same as the retry button does.
        owner.showSourceChoice();
    }
}
