package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

class RetryClickListener
        implements
        View.OnClickListener {
    final PhotoFragment owner;

    RetryClickListener(PhotoFragment photoFragment) {
        super();
        this.owner = photoFragment;
    }

    @Override
    public void onClick(View v) {
        // Retry reopens the same source choice as a tap on the no-photo view.
        owner.showSourceChoice();
    }
}
