/*
 * Screen for editing one ValueFieldInfo, showing the caption, an optional prefix and an EditText
 * whose keyboard matches the field type. For masked Int or Phone fields, a MaskTextWatcher keeps
 * lastValue and lastFormatted current. The ready and cancel buttons hand off to ReadyClickListener
 * and CancelClickListener, which read this fragment's fields. setField must be called before the
 * view is created.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.StringUtils;

public class SelfRegisterValueFragment extends BaseFormFragment {
    ValueFieldInfo field;
    View prefixContainer;
    TextView prefixView;
    EditText valueEdit;
    View readyButton;
    /**
     * Raw value the ready button submits. It starts empty, so the mask watcher has a previous
     * value to compare against.
     */
    String lastValue = "";
    /**
     * Last text the mask watcher put into the EditText.
     */
    String lastFormatted = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame__self_register__value_with_caption_v2, container, false);
        bindItem(view, field);

        valueEdit = (EditText) view.findViewById(R.id.etValue);
        prefixContainer = view.findViewById(R.id.prefix);
        prefixView = (TextView) view.findViewById(R.id.tvPrefix);
        if (StringUtils.isEmpty(field.prefix)) {
            prefixContainer.setVisibility(View.GONE);
            prefixView.setText("");
        } else {
            prefixContainer.setVisibility(View.VISIBLE);
            prefixView.setText(field.prefix);
        }

        switch (field.type) {
            case Phone:
                valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case Int:
                valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            // Other field types keep the layout's input type.
            default:
        }

        valueEdit.setHint(field.hint);
        // ValueChangeWatcher is added before the mask watcher, so it runs first on each change.
        valueEdit.addTextChangedListener(new ValueChangeWatcher(this));

        String value = field.value;

        // the stored value may already carry the prefix, which is shown separately
        if (!StringUtils.isEmpty(field.prefix) && !StringUtils.isEmpty(value) && value.startsWith(field.prefix)) {
            // For example, prefix +7 and value +79001234567 leave 9001234567 in the field.
            value = value.substring(field.prefix.length());
        }
        if (!StringUtils.isEmpty(field.mask) && (field.type == FieldType.Int || field.type == FieldType.Phone)) {
            valueEdit.addTextChangedListener(new MaskTextWatcher(this));
        }
        // Set after the watchers are attached, so the initial value is masked and lastValue is
        // filled as well.
        valueEdit.setText(value);

        ((TextView) view.findViewById(R.id.tvCaption)).setText(field.caption);

        view.findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
        readyButton = view.findViewById(R.id.btnReady);
        readyButton.setOnClickListener(new ReadyClickListener(this));

        return view;
    }

    @Override
    public void onResume() {
        // Null until onCreateView has run.
        if (valueEdit != null) {
            valueEdit.requestFocus();
        }
        super.onResume();
    }

    public void setField(ValueFieldInfo info) {
        field = info;
    }
}
