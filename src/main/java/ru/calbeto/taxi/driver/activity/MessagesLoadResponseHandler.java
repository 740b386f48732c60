/*
 * Callback that turns the reply-list response for one ticket into service-desk messages. When
 * success is false, the JSON body in detail is walked: each reply's tickets become answer messages
 * and its message becomes a query message. The batch goes to the adapter, and the collected answer
 * ids are marked read for ticketId. A success answer or a parse failure shows a text and schedules
 * another poll.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.app.ServiceDeskMessage;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.net.Answer;
import ru.calbeto.taxi.driver.net.ResultCallback;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.JsonUtils;

class MessagesLoadResponseHandler implements ResultCallback {
    final SeviceDeskMessagesActivity activity;
    final int ticketId;

    MessagesLoadResponseHandler(SeviceDeskMessagesActivity activity, int ticketId) {
        this.activity = activity;
        this.ticketId = ticketId;
    }

    @Override
    public void onResult(Answer answer) {
        // success true carries a message to show; a refresh is scheduled afterwards.
        if (answer.success) {
            activity.onInfo(answer.message);
            activity.scheduleRefresh();
        } else {
            String response = answer.detail;
            if (!StringUtils.isEmpty(response)) {
                Vector<ServiceDeskMessage> messages = new Vector<>();
                try {
                    JSONObject jo = new JSONObject(response);
                    if (JsonUtils.isResultOk(jo)) {
                        if (jo.has("data")) {
                            JSONObject data = jo.getJSONObject("data");
                            if (data.has("replies")) {
                                // Comma-separated ids of the received answers
                                StringBuilder readIds = new StringBuilder();
                                // Within each reply the tickets are added before that reply's
                                // message, so answers come ahead of their query in the batch.
                                JSONArray replies = data.getJSONArray("replies");
                                boolean done = false;
                                for (int i = 0; i < replies.length(); i++) {
                                    JSONObject reply = replies.getJSONObject(i);

                                    if (reply.has("tickets")) {
                                        JSONArray tickets = reply.getJSONArray("tickets");
                                        for (int j = 0; j < tickets.length(); j++) {
                                            JSONObject ticket = tickets.getJSONObject(j);
                                            // getInt and getString throw if id or text is missing,
                                            // sending control to the catch; the whole batch is
                                            // then dropped, since addMessages is never reached.
                                            messages.add(new ServiceDeskMessage(ticket.getInt("id"), activity.getString(R.string.service_desk__answer),
                                                    StringUtils.prepareText(ticket.getString("text"))));
                                            // done keeps the first id free of a leading comma: ids
                                            // 12 then 15 give "12,15".
                                            if (done) {
                                                readIds.append(",").append(ticket.getInt("id"));
                                            } else {
                                                readIds.append(ticket.getInt("id"));
                                                done = true;
                                            }
                                        }
                                    }
                                    if (reply.has("message")) {
                                        // A query without an id gets 0, which addMessages never
                                        // treats as a duplicate.
                                        int id = reply.has("id") ? reply.getInt("id") : 0;
                                        messages.add(new ServiceDeskMessage(id, activity.getString(R.string.service_desk__query),
                                                StringUtils.prepareText(reply.getString("message"))));
                                    }
                                }
                                // Added before marking read, so messages show even if the read
                                // request fails.
                                activity.adapter.addMessages(messages);
                                // The count includes query messages, so markReplyRead can receive
                                // an empty id string when only queries arrived. A successful parse
                                // schedules no further refresh here.
                                if (messages.size() > 0) {
                                    activity.markReplyRead(readIds.toString(), ticketId);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any parse error the exception text is shown and polling continues through
                    // scheduleRefresh.
                    ErrorReporter.report(e);
                    activity.onInfo(e.getMessage());
                    activity.scheduleRefresh();
                }
            }
        }
    }
}
