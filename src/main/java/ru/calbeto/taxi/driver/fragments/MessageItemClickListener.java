/*
 * Inserts the tapped standard message into the message field in place of the current selection and
 * puts the cursor just after the inserted text.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.util.StringUtils;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final StandardMessagesFragment owner;

    MessageItemClickListener(StandardMessagesFragment messagesFragment) {
        owner = messagesFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        String insert = item.getText();
        // Items with empty text change nothing.
        if (!StringUtils.isEmpty(insert)) {
            EditText textField = owner.messageInput;
            String orig = String.valueOf(owner.messageInput.getText()); //get the text from the EditText
            // Taking the min and max handles a backwards selection; for example, text "abc" with a
            // selection from 1 to 2 and insert "X" gives "aXc" with the cursor at 2.
            int start = Math.min(textField.getSelectionStart(), textField.getSelectionEnd());
            int end = Math.max(textField.getSelectionStart(), textField.getSelectionEnd());
            String text;
            // A negative bound means the field has no cursor position, which is handled in the
            // branch below.
            if(start >= 0 && end >= 0) {
                text =  orig.substring(0, start) + insert + orig.substring(end);
            } else {
                // без выделения текст заменяется целиком
                start = 0;
                text = insert;
            }
            textField.setText(text);
            textField.setSelection(start + insert.length());
        }
    }
}
