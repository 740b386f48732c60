/*
 * Backs a ListView of form fields, building a new row for each FormField in the shared items
 * Vector according to its type. Text, phone, integer and decimal fields get an EditText, booleans
 * a CheckBox and dates a DatePicker. Each row's widget carries its list position as a tag or id.
 * BooleanItemListener, DateItemListener and ValueTextWatcher use that position to write edits back
 * into the same Vector, so positions stay valid only while the Vector keeps its order.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.model.FormField;
import ru.calbeto.taxi.driver.util.StringUtils;

class InputItemAdapter extends BaseAdapter {
    /**
     * Shared with the listeners, which index it by row position; its elements are FormField
     * objects.
     */
    Vector items;
    private LayoutInflater inflater;
    final FieldsListFragment presenter;
    final Calendar calendar = Calendar.getInstance();
    /**
     * The year, month and day are taken once, when the adapter is built. They initialise every
     * DatePicker before updateDate sets the field's own value.
     */
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    Context context;

    public InputItemAdapter(FieldsListFragment presenter, Context c, Vector items) {
        this.presenter = presenter;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        context = c;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three row types returned by getItemViewType: 0 for text-like fields, 1
        // for boolean, 2 for date.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        FormField item = (FormField) items.get(position);
        switch (item.getType()) {
            case Text:
            case Phone:
            case Int:
            case Decimal:
                return 0;
            case Bool:
                return 1;
            case Date:
                return 2;
        }
        // Field types not listed in the switch fall back to the text-like row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        FormField item = (FormField) items.get(position);

        // A new holder and a newly inflated row are made on every call; convertView is not reused.
        ItemViewHolder holder = new ItemViewHolder();

        if (context instanceof Activity) {
            View focusedView = ((Activity) context).getCurrentFocus();
            if (focusedView != null) focusedView.clearFocus();
        }

        View result;

        switch (type) {
            case 0:
                result = inflater.inflate(R.layout.input_item_string, null);
                holder.caption = (TextView) result.findViewById(R.id.ii_caption);

                holder.editText = (EditText) result.findViewById(R.id.ii_value);
                FieldType fieldType = item.getType();
                // Sets the keyboard kind from the field type; for example, Decimal also allows a
                // decimal point and a sign.
                if (fieldType == FieldType.Phone) {
                    holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (fieldType == FieldType.Int) {
                    holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (fieldType == FieldType.Date) {
                    holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                } else if (fieldType == FieldType.Decimal) {
                    holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                } else if (fieldType == FieldType.Bool) {
                    holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                }
                // The watcher reads the EditText's id, which is set to the row position further
                // down, to find its field.
                holder.editText.addTextChangedListener(new ValueTextWatcher(this, holder.editText));
                break;
            case 1:
                result = inflater.inflate(R.layout.input_item_boolean, null);
                holder.caption = (TextView) result.findViewById(R.id.ii_caption);
                holder.checkBox = (CheckBox) result.findViewById(R.id.ii_value);
                // This tag is the row position that BooleanItemListener reads.
                holder.checkBox.setTag(Integer.valueOf(position));
                holder.checkBox.setOnCheckedChangeListener(new BooleanItemListener(this));
                break;
            case 2:
                result = inflater.inflate(R.layout.input_item_date, null);
                holder.caption = (TextView) result.findViewById(R.id.ii_caption);
                holder.datePicker = (DatePicker) result.findViewById(R.id.ii_value);
                holder.datePicker.setTag(position);
                // The listener is attached in init. The updateDate call below may notify it, and
                // it then writes the date back to the field in the mask's format.
                holder.datePicker.init(year, month, day, new DateItemListener(this));
                break;
            default:
                result = inflater.inflate(R.layout.input_item__not_supported, null);
                holder.caption = (TextView) result.findViewById(R.id.ii_caption);
                break;
        }

        result.setTag(holder);

        if (holder != null) {
            holder.caption.setText(item.getDisplayName());
            holder.caption.setId(position);

            FieldType fieldType = item.getType();
            // Fills the widget from the field's current value. Text-like fields also get the
            // position as the EditText id, which ValueTextWatcher reads.
            if (fieldType == FieldType.Text || fieldType == FieldType.Decimal || fieldType == FieldType.Phone || fieldType == FieldType.Int) {
                holder.editText.setText(item.getCurrentValue());
                holder.editText.setId(position);
            } else if (fieldType == FieldType.Bool) {
                // The stored string is read here through FormField.parseBoolean, while
                // BooleanItemListener writes it through FormField.booleanToString.
                boolean value = FormField.parseBoolean(item.getCurrentValue());
                holder.checkBox.setChecked(value);
            } else if (fieldType == FieldType.Date) {
                Calendar calendar;
                // A blank value shows today's date. Otherwise the value is parsed with the field's
                // mask, the same mask DateItemListener formats with.
                if (StringUtils.isBlank(item.getCurrentValue())) {
                    calendar = Calendar.getInstance();
                } else {
                    calendar = FormField.parseCalendar(item.getCurrentValue(), item.getMask());
                }
                holder.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        return result;
    }
}
