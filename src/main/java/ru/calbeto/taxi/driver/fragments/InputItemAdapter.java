/*
 * Binds the items of an input query to ListView rows, with one layout per item kind: text or
 * numeric edit fields, a checkbox, a delimiter, a group header, a range seek bar and a selector.
 * getItemViewType maps each item's type code to a view type, so rows are recycled only among rows
 * of the same kind. getView inflates a row once, caches its widgets in an ItemViewHolder tag, then
 * binds the current item. Edit fields, checkboxes and seek bars get their row position as view id,
 * which InputTextWatcher, CheckBoxClickListener and RangeSeekListener read back to write user
 * input into the shared items vector.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.InputItem;
import ru.calbeto.taxi.driver.ui.NumberItem;
import ru.calbeto.taxi.driver.ui.RangeItem;
import ru.calbeto.taxi.driver.ui.SelectionItem;

class InputItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The item list shared with the query view; listeners index into it with the view ids set in
     * getView.
     */
    Vector items;
    /**
     * Must be an Activity, since getView casts it to read the current focus.
     */
    Context context;
    final InputQueryFragment fragment;

    public InputItemAdapter(InputQueryFragment fragment, Activity context, Vector items) {
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns values 0 through 7, which must stay below this count for
        // ListView recycling.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        InputItem item = (InputItem) items.get(position);
        // Item type codes map to view types: 3 is plain text (0), 1 and 2 are decimal numbers (1),
        // 0 is a signed integer (2), 4 a checkbox (3), 6 a group header (5), 7 a range (6) and 8 a
        // selector (7). Any other code, including 5, gets the delimiter (4).
        switch (item.getType()) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 2:
                return 1;
            case 3:
                return 0;
            case 4:
                return 3;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
        }

        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any focused view in the activity loses focus before each row is bound.
        View currentFocus = ((Activity) context).getCurrentFocus();
        if(currentFocus != null)
            currentFocus.clearFocus();

        int type = getItemViewType(position);
        ItemViewHolder viewHolder = null;
        InputItem item = (InputItem) items.get(position);
        // A fresh row is inflated and its widgets are looked up once. Listeners are attached here
        // too, so a recycled row keeps the ones created with it.
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            switch (type) {
                case 0:
                case 1:
                case 2:
                    convertView = inflater.inflate(R.layout.input_item_string, null);
                    viewHolder.caption = (TextView) convertView.findViewById(R.id.ii_caption);
                    viewHolder.valueEdit = (EditText) convertView.findViewById(R.id.ii_value);
                    // Decimal rows accept signed fractional numbers and integer rows accept signed
                    // whole numbers; plain text rows keep the default input type.
                    if(type == 1)
                        viewHolder.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    else if(type == 2)
                        viewHolder.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    else if(type == 0) {
                        // The length filter is set only at inflation, so it comes from the item
                        // the row was first created for. For example, a maxLength of 4 caps input
                        // at 4 characters.
                        if(item instanceof NumberItem && ((NumberItem)item).maxLength > 0) {
                            viewHolder.valueEdit.setFilters(new InputFilter[] {
                                    new InputFilter.LengthFilter(((NumberItem)item).maxLength)
                            });
                        }
                    }

                    // Each typed change is written back to the item at this edit field's id.
                    viewHolder.valueEdit.addTextChangedListener(new InputTextWatcher(this, viewHolder.valueEdit));
                    break;

                case 3:
                    convertView = inflater.inflate(R.layout.input_item_boolean, null);
                    viewHolder.caption = (TextView) convertView.findViewById(R.id.ii_caption);
                    viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ii_value);
                    viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(this));
                    break;

                case 4:
                    convertView = inflater.inflate(R.layout.delimeter, null);
                    viewHolder.divider = convertView;
                    break;

                case 5:
                    convertView = inflater.inflate(R.layout.group, null);
                    viewHolder.groupText = (TextView) convertView.findViewById(R.id.id_gr_text);
                    break;
                case 6:
                    convertView = inflater.inflate(R.layout.input_item_number_range, null);
                    viewHolder.caption = (TextView) convertView.findViewById(R.id.ivnr_top_text);
                    viewHolder.leftText = (TextView) convertView.findViewById(R.id.ivnr_left_text);
                    viewHolder.rightText = (TextView) convertView.findViewById(R.id.ivnr_right_text);
                    viewHolder.seekBar  = (SeekBar) convertView.findViewById(R.id.ivnr_seek_bar);

                    viewHolder.seekBar.setOnSeekBarChangeListener(new RangeSeekListener(this, viewHolder.seekBar));
                    break;
                case 7:
                    // The selector row's touch listener consumes only ACTION_UP events.
                    convertView = inflater.inflate(R.layout.input_item_selector, null);
                    ((LinearLayout)convertView).setOnTouchListener(new SelectorTouchListener(this));
                    viewHolder.caption = (TextView) convertView.findViewById(R.id.iis_caption);
                    viewHolder.selectedValue = (TextView) convertView.findViewById(R.id.iis_value);

            }

            // The holder is stored as the tag so the else branch can reuse it when this view comes
            // back as convertView.
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ItemViewHolder) convertView.getTag();

        // Type 5 rows are delimiters with nothing to bind. Each branch below tests the item's type
        // code, not the view type.
        if (viewHolder != null && item.getType() != 5) {
            if (item.getType() == 6) {
                viewHolder.groupText.setText(item.getCaption());
            }
            else if(item.getType() == 7) {
                RangeItem range = (RangeItem)item;
                // The caption shows the current value, so a caption X with value 25 gives "X: 25".
                viewHolder.caption.setText(String.format("%s: %d", item.getCaption(), item.getRawValue()));
                viewHolder.leftText.setText("" + range.min);
                viewHolder.rightText.setText("" + range.max);
                // the maximum must be set first, otherwise the progress is clamped to the old maximum
                viewHolder.seekBar.setMax(range.max - range.min);
                // Progress is counted from the minimum: with min 10, max 50 and value 25, the bar
                // spans 0 to 40 and sits at 15.
                viewHolder.seekBar.setProgress(((Integer)item.getRawValue()).intValue() - range.min);
                // The id lets RangeSeekListener find the item, and the caption tag lets it rewrite
                // the text after a drag.
                viewHolder.seekBar.setId(position);
                viewHolder.seekBar.setTag(viewHolder.caption);
            }
            else if(item.getType() == 8) {
                SelectionItem choice = (SelectionItem) item;
                viewHolder.caption.setText(choice.getCaption());
                // The selector shows the item's formatted value, passing null where other rows
                // pass the activity.
                viewHolder.selectedValue.setText(choice.formatValue(null));
            }
            else {
                viewHolder.caption.setText(item.getCaption());
                viewHolder.caption.setId(position);
                // Type 4 rows hold a checkbox; every other type reaching here holds an edit field
                // filled with the item's formatted value.
                if (item.getType() != 4) {
                    viewHolder.valueEdit.setText(item.formatValue(fragment.getActivity()));
                    viewHolder.valueEdit.setId(position);
                } else {
                    // The raw value must be a Boolean for this cast to succeed.
                    viewHolder.checkBox.setChecked(((Boolean)item.getRawValue()).booleanValue());
                    viewHolder.checkBox.setId(position);
                }
            }
        }

        return convertView;
    }
}
