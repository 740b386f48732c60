/*
 * Callback for the category list. On failure it reads detail as id=name lines into categories, in
 * body order, and hands them to the activity. A success answer or an ERROR line shows the text and
 * closes the screen, and an empty body only schedules a close.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.servicedesk.ServiceDeskCategory;
import ru.calbeto.taxi.driver.net.Answer;
import ru.calbeto.taxi.driver.net.ResultCallback;
import ru.calbeto.taxi.driver.util.StringUtils;

class ServiceDeskResponseHandler implements ResultCallback {
    final SeviceDeskActivity activity;

    ServiceDeskResponseHandler(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Answer answer) {
        // success true carries a message that is shown as an error before closing.
        if (answer.success) {
            activity.showErrorAndClose(answer.message);
        } else {
            String response = answer.detail;
            if (StringUtils.isEmpty(response)) {
                activity.scheduleClose();
            } else {
                // Lines of the form "id=name"; an "ERROR=..." line aborts
                Vector<ServiceDeskCategory> cats = new Vector<>();
                for (String ln : response.split("\n")) {
                    final int pos = ln.indexOf('=');
                    // pos > 0 ignores lines without '=' or starting with it.
                    if (pos > 0) {
                        final String key = ln.substring(0, pos);
                        final String value = StringUtils.prepareText(ln.substring(pos + 1,
                                ln.length()));
                        if (key.equalsIgnoreCase("ERROR")) {
                            activity.showErrorAndClose(value);
                            return;
                        } else {
                            // Example: "3=Payments" gives category 3 named Payments. A non-numeric
                            // key makes parseInt throw NumberFormatException, uncaught here, so
                            // showCategories is not reached.
                            cats.add(
                                    new ServiceDeskCategory(Integer.parseInt(key), value));
                        }

                    }
                }
                // Called even with an empty vector when no line had '='.
                activity.showCategories(cats);
            }
        }
    }
}
