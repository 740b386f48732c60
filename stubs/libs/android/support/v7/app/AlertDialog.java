package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's AlertDialog and its Builder, over the framework's
 * android.app.AlertDialog: the builder keeps what it is given and sets it on a new dialog in b()
 * (create). A single-choice list is a ListView set as the dialog's view.
 */
public class AlertDialog extends r {

    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        final Context context;
        int iconId;
        CharSequence title;
        CharSequence message;
        View view;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;
        boolean cancelable = true;
        DialogInterface.OnCancelListener cancelListener;
        ListAdapter adapter;
        int checkedItem = -1;
        DialogInterface.OnClickListener itemListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** setIcon. */
        public Builder a(int iconId) {
            this.iconId = iconId;
            return this;
        }

        /** setTitle. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setMessage. */
        public Builder b(CharSequence message) {
            return setMessage(message);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** setView. */
        public Builder b(View view) {
            this.view = view;
            return this;
        }

        /** setPositiveButton. */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** setNegativeButton. */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        /** setNegativeButton(textId, listener). */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** setCancelable. */
        public Builder a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** setOnCancelListener. */
        public Builder a(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /** setSingleChoiceItems(adapter, checkedItem, listener). */
        public Builder a(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(adapter, checkedItem, listener);
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        /** create. */
        public AlertDialog b() {
            return create();
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            if (iconId != 0)
                dialog.setIcon(iconId);
            if (title != null)
                dialog.setTitle(title);
            if (message != null)
                dialog.setMessage(message);
            if (adapter != null) {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0)
                    list.setItemChecked(checkedItem, true);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemListener != null)
                            itemListener.onClick(dialog, position);
                    }
                });
                dialog.setView(list);
            } else if (view != null)
                dialog.setView(view);
            if (positiveText != null)
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            if (negativeText != null)
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            dialog.setCancelable(cancelable);
            if (cancelListener != null)
                dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
