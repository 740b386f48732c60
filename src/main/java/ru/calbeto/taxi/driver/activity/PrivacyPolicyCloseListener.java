/*
 * Close button handler for the privacy policy screen: it returns RESULT_CANCELED and finishes the
 * activity. Any exception thrown while closing is reported through ErrorReporter2 instead of being
 * passed on.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class PrivacyPolicyCloseListener implements View.OnClickListener {
    final ActivityPrivacyPolicy activity;

    PrivacyPolicyCloseListener(ActivityPrivacyPolicy activity)
    {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        try
        {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        catch(Exception error)
        {
            ErrorReporter2.reportError("Ошибка при закрытии окна",error);
        }
    }
}
