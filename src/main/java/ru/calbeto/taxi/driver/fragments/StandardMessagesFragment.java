/*
 * Lets the user compose a message, filling the text field from a list of standard messages, and
 * send it with one of two command buttons. The view is built only when a screen state exists; the
 * list shows the DialogView's standard messages, and taps insert their text through
 * MessageItemClickListener. handleEvent refreshes the list for events addressed to this screen's
 * id, and the send command passes through showConfirmation, which blocks empty text. onDestroyView
 * stops and drops the adapter, after which the null checks in handleEvent skip list updates.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.TimedText;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.DialogView;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;

public class StandardMessagesFragment extends AbstractCommandScreen {

    EditText messageInput;
    CustomizingListAdapter messageAdapter;

    public StandardMessagesFragment(DialogView dialog, Notifier messageSender, ScreenCommandListener commandListener, ActivityListener orderClient) {
        super(dialog, messageSender, commandListener, orderClient);
        initialize(dialog, commandListener, orderClient);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorReporter.log("FragmentStandartMessages: onCreateView()");
        View root = null;
        // Without a screen state no view is created, and null is returned.
        if(screenState != null) {
            root = inflater.inflate(R.layout.standart_messages, null);
            ListView messageList = (ListView) root.findViewById(R.id.id_sm_list);
            messageInput = (EditText) root.findViewById(R.id.id_sm_message);
            // Kept in the inherited items field and passed to the adapter as its content.
            items = ((DialogView) screenState).getStandardMessages();
            messageAdapter = new CustomizingListAdapter(getActivity(), this, null, this,
                    R.layout.list_item_order, R.id.text_img, R.id.text_field, R.id.text_tag,
                    R.layout.list_item_check, R.id.lich_text_field, R.id.lich_check_field,
                    items, screenState.getId(), ((DialogView) screenState).getListOptions());
            messageList.setAdapter(messageAdapter);
            messageList.setOnItemClickListener(new MessageItemClickListener(this));
            bindViews(root);
        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ErrorReporter.log("FragmentStandartMessages: onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean handleEvent(Message2 msg) {
        switch (msg.type) {
            case 17:
                // Events are handled only when their id matches this screen; others fall through
                // to the superclass.
                if (screenState != null && screenState.getId() == ((Long) msg.body).longValue()) {
                    if (messageAdapter != null) {
                        // Feeds the screen state's pending updates into the list, then marks the
                        // state changed and redraws.
                        messageAdapter.updateContent(screenState.getUpdates());
                    }
                    screenState.notifyChanged();
                    refreshAll();
                    return true;
                }
                break;
            case 28:
                if (screenState != null && screenState.getId() == ((Long) msg.body).longValue()) {
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }
                    refreshAll();
                    return true;
                }
                break;
            case 30:
                TimedText timedText = (TimedText) msg.body;
                // Here the screen id arrives in the timestamp of a TimedText instead of as a Long
                // body.
                if (screenState != null && screenState.getId() == timedText.timestamp) {
                    if (messageAdapter != null) {
                        // The new item's label is one more than the current number of standard
                        // messages; for example, it is "5" when there are four.
                        ListItem newItem = new ListItem("" + (((DialogView) screenState).getStandardMessages().size() + 1), timedText.text);
                        messageAdapter.add(newItem);
                    }
                    screenState.notifyChanged();
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }
                    refreshAll();
                    return true;
                }
                break;
        }
        return super.handleEvent(msg);
    }

    @Override
    protected void onChoicesUpdated() {
        // The adapter's cache is cleared before the superclass reacts to the new choices.
        messageAdapter.clearCache();
        super.onChoicesUpdated();
    }

    @Override
    public void onDestroyView() {
        if (messageAdapter != null) {
            // Stopping and nulling the adapter makes later events skip list updates instead of
            // touching a destroyed view.
            messageAdapter.stop();
            messageAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void bindViews(View root) {
        commandBar = (LinearLayout) root.findViewById(R.id.id_sm_bottom_buttons);
        super.bindViews(root);
    }

    @Override
    protected View findPrimaryButton(View root) {
        return root.findViewById(R.id.id_sm_btn_cancel);
    }

    @Override
    protected View findSecondaryButton(View root) {
        return root.findViewById(R.id.id_sm_btn_send);
    }

    @Override
    protected boolean showConfirmation(int command, int selectedChoice) {
        // For this command, empty text shows a notice and returns true; otherwise the text is sent
        // and false is returned. Every other command goes to the superclass.
        if (command == 37) {
            String messageText = messageInput.getText().toString();
            if (StringUtils.isEmpty(messageText)) {
                notifier.send("Текст сообщения отсутствует");
                return true;
            } else {
                ServiceManager.getInstance().sendMessage(messageText);
            }
        } else return super.showConfirmation(command, selectedChoice);
        return false;
    }

    @Override
    public void onDestroy() {
        ErrorReporter.log("FragmentStandartMessages: onDestroy()");
        super.onDestroy();
    }
}
