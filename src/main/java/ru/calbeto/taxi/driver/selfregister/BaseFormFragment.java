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
     * label hides buttonCancel, and an empty hintText hides buttonReady.
     */
    protected void bindFields(View rootView, int title, int buttonCancel, int label, int buttonReady, FieldItem item) {
        if (!StringUtils.isEmpty(item.label))
            ((TextView) rootView.findViewById(title)).setText(item.label);
        else
            rootView.findViewById(buttonCancel).setVisibility(View.GONE);
        if (!StringUtils.isEmpty(item.hintText))
            ((TextView) rootView.findViewById(label)).setText(item.hintText);
        else
            rootView.findViewById(buttonReady).setVisibility(View.GONE);
    }

    protected void bindItem(View rootView, FieldItem item) {
        // label goes into btnCancel and hintText into btnReady. An empty value hides that button's
        // container.
        bindFields(rootView, R.id.btnCancel, R.id.btnCancelContainer, R.id.btnReady, R.id.btnReadyContainer, item);
    }

    public void setController(RegistrationController data) {
        formData = data;
    }

    /**
     * A stopped fragment (BaseFragment.stop()) takes no more messages.
     */
    public boolean isLocked() {
        return ready;
    }

    protected RegistrationController formData;
}
