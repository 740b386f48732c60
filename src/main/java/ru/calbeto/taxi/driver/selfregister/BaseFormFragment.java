package ru.calbeto.taxi.driver.selfregister;

import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.model.RegistrationController;
import ru.calbeto.taxi.driver.util.StringUtils;

public abstract class BaseFormFragment
        extends
        BaseFragment {

    /**
     * Each text is set when it is non-empty. Otherwise its companion view is hidden: an empty
     * cancelText hides cancelContainer, and an empty readyText hides readyContainer.
     */
    protected void bindFields(View rootView, int cancelButton, int cancelContainer, int readyButton, int readyContainer, FieldItem item) {
        if (!StringUtils.isEmpty(item.cancelText))
            ((TextView) rootView.findViewById(cancelButton)).setText(item.cancelText);
        else
            rootView.findViewById(cancelContainer).setVisibility(View.GONE);
        if (!StringUtils.isEmpty(item.readyText))
            ((TextView) rootView.findViewById(readyButton)).setText(item.readyText);
        else
            rootView.findViewById(readyContainer).setVisibility(View.GONE);
    }

    protected void bindItem(View rootView, FieldItem item) {
        // cancelText goes into btnCancel and readyText into btnReady. An empty value hides that button's
        // container.
        bindFields(rootView, R.id.btnCancel, R.id.btnCancelContainer, R.id.btnReady, R.id.btnReadyContainer, item);
    }

    public void setController(RegistrationController controller) {
        this.controller = controller;
    }

    /**
     * A stopped fragment (BaseFragment.stop()) takes no more messages.
     */
    public boolean isLocked() {
        return ready;
    }

    protected RegistrationController controller;
}
