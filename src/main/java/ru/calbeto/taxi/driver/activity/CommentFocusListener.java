/*
 * Focus handler for a row's comment field: when focus leaves, it copies the typed text into that
 * row's map under "comment".
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import ru.calbeto.taxi.driver.DebugFlags;

class CommentFocusListener implements View.OnFocusChangeListener {
    final ImageCommentsAdapter adapter;
    final Map data;

    CommentFocusListener(ImageCommentsAdapter adapter, Map data)
    {
        this.adapter=adapter;
        this.data=data;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
        {
            EditText edit=(EditText) v;
            // The id is the row position written by getView; ids at or past the current row count,
            // which can occur after a row was removed, are skipped.
            int id=v.getId(); // индекс
            if (id<adapter.items.size())
            {
                if (DebugFlags.isEnabled())
                {
                    String originalText = (String)data.get("comment");
                    String newText = edit.getText().toString();
                }
                // The row is found by the field's current id rather than through data, because
                // data is the map the view was first built for and recycled views move between
                // rows.
                Map item=(Map)adapter.items.get(id);
                item.put("comment", ((EditText)v).getText().toString());
            }
        }
    }
}
