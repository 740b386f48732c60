/*
 * Wraps the owner's gallery permission request as a Runnable; unlike the click listeners, it
 * catches no exceptions.
 */
package ru.calbeto.taxi.driver.selfregister;

class GalleryRunnable
        implements
        Runnable {
    final PhotoFragment owner;

    GalleryRunnable(PhotoFragment photoFragment) {
        super();
        this.owner = photoFragment;
    }

    @Override
    public void run() {
        owner.requestGalleryPermission();
    }
}
