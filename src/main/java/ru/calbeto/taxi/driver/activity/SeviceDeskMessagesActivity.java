/*
 * Screen listing service desk replies. onCreate registers the handler with ServiceManager, wires
 * the close button and an empty MessagesAdapter, then requests replies; a type 50 message stores a
 * new ticket id and requests them again. Replies are loaded from get_reply and marked with
 * reply_read. The handler for get_reply receives the ticket id read from getLevel, and the one for
 * reply_read receives the id passed in. ServerConfig is flagged privileged after each resume, and
 * onDestroy clears the flag and unregisters.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.protocol.packet.ReadEventPacket;
import ru.calbeto.taxi.driver.service.ServiceManager;

/**
 * Обращение в сервис-деск из приложения водителя
 */
public class SeviceDeskMessagesActivity extends ActivityBase {

	MessagesAdapter adapter;

	final void close() {
		finish();
	}

	final void requestReplies() {
		// The ticket id comes from ServerConfig's level, which handleCommand sets for type 50; it
		// goes only to the response handler, not into the request body.
		int ticketId = ServerConfig.getLevel();

		StringBuilder out = new StringBuilder();
		out.append("product_type=1").append('\n');
		out.append("member_type=2").append('\n');
		out.append("ver=1").append('\n');
		out.append("id_member=").append(ServerConfig.memberId)
				.append('\n');
		out.append("peer_id=").append(ServerConfig.peerId)
				.append('\n');
		out.append("peer_id_domain=")
				.append(ServerConfig.peerIdDomain).append('\n');

		runRequest(String.format("http://%s/get_reply", ServerConfig.serviceDeskHost), out
				.toString(), new MessagesLoadResponseHandler(this, ticketId));
	}

	final void scheduleRefresh() {
		// Queues MessagesRefreshTask on the handler 15000 ms, that is 15 s, later.
		handler.postDelayed(new MessagesRefreshTask(this), 15000);
	}

	void markReplyRead(String replyId, int ticketId) {
		StringBuilder out = new StringBuilder();
		out.append("product_type=1").append('\n');
		out.append("member_type=2").append('\n');
		out.append("ver=1").append('\n');
		// Unlike get_reply, this body names the reply by passing replyId as ticket.
		out.append("ticket=").append(replyId).append('\n');
		out.append("id_member=").append(ServerConfig.memberId)
				.append('\n');
		out.append("peer_id=").append(ServerConfig.peerId)
				.append('\n');
		out.append("peer_id_domain=")
				.append(ServerConfig.peerIdDomain).append('\n');

		runRequest(String.format("http://%s/reply_read", ServerConfig.serviceDeskHost), out
				.toString(), new MessageReplyResponseHandler(this, ticketId));
	}

	void postReadEvent(int id) {
		ServiceManager.getInstance().send(new ReadEventPacket(id));
	}

	@Override
	protected void handleCommand(Message2 message) {
		switch (message.type) {
            // Message type 50 carries an Integer id. It must be stored with setLevel before
            // requestReplies, which reads it back.
            case 50: {
				int id = (Integer) message.body;
				ServerConfig.setLevel(id);
                requestReplies();
            }
            break;
            default:
            break;
        }

        // super runs for every type, including 50 after its own handling.
        super.handleCommand(message);
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_desk_messages;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.service_desk__answers_title);
	}

	@Override
	protected String getSubtitleText() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Registered with the flag true here and again in onResume; onDestroy unregisters with the
        // same flag.
        ServiceManager.getInstance().register(handler, true);

        View v = findViewById(R.id.btnClose);
        if (v != null) {
            v.setOnClickListener(new MessagesClickListener(this));
        }

		ListView list = (ListView) findViewById(R.id.items);
        // The adapter starts with null data and is kept in the field.
        list.setAdapter(adapter = new MessagesAdapter(this, this, null));

		requestReplies();
	}

	@Override
	protected void onDestroy() {
		ServiceManager.getInstance().unregister(handler, true);
		ServerConfig.setPrivileged(false);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceManager.getInstance().register(handler, true);
		// Set on every resume and cleared only in onDestroy, not on pause.
		ServerConfig.setPrivileged(true);
	}
}
