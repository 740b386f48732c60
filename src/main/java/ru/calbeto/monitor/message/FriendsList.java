/*
 * Message of type 63 built from a JSON reply: each object in its "friends" array becomes a
 * TaskStatus, and entries for which fromJson returns null are skipped. Unparseable JSON or a
 * missing array yields an empty list, and a JSONException is logged while the entries read so far
 * are kept.
 */
package ru.calbeto.monitor.message;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.task.TaskStatus;

public final class FriendsList extends Message2 {

	Vector friends = new Vector();

	public FriendsList(String json) {
		super(63);
		JSONObject reply = ru.calbeto.utils.ids.JsonUtils.parseObjectOrNull(json);
		if (reply != null) {
			try {
				if (reply.has("friends")) {
					JSONArray jFriends = reply.getJSONArray("friends");
					for (int i = 0; i < jFriends.length(); i ++) {
						TaskStatus friend = TaskStatus.fromJson(jFriends.getJSONObject(i));
						if (friend != null) {
							friends.add(friend);
						}
					}
				}
			} catch (JSONException e) {
				ru.calbeto.taxi.driver.util.ErrorReporter.logException(e);
			}
		}
	}

	public Vector getFriends() {
		return friends;
	}

}
