package ru.calbeto.taxi.driver.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.task.Notification;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Invites friends by SMS: the phone contacts are listed, the driver picks some, and each gets an
 * SMS with the promo code of the referral programme.
 */
public class ActivityContactSelector extends ActivityBase {
    ContactAdapter adapter;
    View sendButton;

    static void handleItemClick(ActivityContactSelector selector, AdapterView parent, View view, int position, long id) {
        selector.adapter.toggleSelection((ContactItem) selector.adapter.getItem(position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_selector;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.references_title);
    }

    @Override
    protected String getSubtitleText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ContactAdapter(this);
        adapter.setSelectionListener(new ContactSelectorSelectionListener(this));
        ListView list = (ListView) findViewById(R.id.contacts);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ContactSelectorItemClickListener(this));
        sendButton = findViewById(R.id.btnSendSms);
        sendButton.setOnClickListener(new ContactSelectorClickListener(this));
        sendButton.setVisibility(View.GONE);
        new Thread(new ContactSelectorRunnable(this)).start();
    }

    /**
     * Reads the contacts' phone numbers (on a worker thread) and shows them.
     */
    void loadContacts() {
        final Vector<ContactItem> items = new Vector<ContactItem>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext())
                items.add(new ContactItem(this, cursor.getString(0), cursor.getString(1)));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
            }
        });
    }

    /**
     * Sends the invitation to each selected contact, then closes.
     */
    void sendSms() {
        Notification notification = ServiceManager.getInstance().getNotification();
        String text = getString(R.string.references__sms_text, notification == null ? "" : notification.getPromoCode());
        Vector selected = adapter.getSelected();
        try {
            SmsManager sms = SmsManager.getDefault();
            for (int i = 0; i < selected.size(); i++)
                sms.sendTextMessage(((ContactItem) selected.elementAt(i)).getPhone(), null, text, null, null);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            onWarning(e.getMessage());
        }
    }
}
