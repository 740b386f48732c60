/*
 * Stand-in (stubs/, not the app's code) for the HTTP services the driver's app calls beside the
 * dispatch frames, served by the dispatch stand-in on its own port:
 * - the service desk's API (the app's setting "service_desk_host" points at it): get_chain_categoryes
 *   (its own categories), new_chain_and_ticket (keeps the driver's tickets), get_reply (the unread
 *   replies an operator gave through reply()), reply_read (marks them read); a reply, and a change of
 *   the desk's state, is pushed to the connected terminal as a SERVICE_DESK packet;
 * - the operator's privacy-policy page (setting "privacy_policy_url");
 * - driverapi/photoinspection_photo: keeps each uploaded JPEG with its inspection, snapshot and comment.
 * Every request is logged by DispatchServer.
 */
package ru.calbeto.stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

public class DriverServices {
    /** A ticket opened by a driver, with the replies given to it. */
    public static final class Ticket {
        public final int id;
        public final int category;
        public final String member;
        public final String message;
        public final String comment;
        public final String orderIdent;
        public final List<Reply> replies = new ArrayList<>();

        Ticket(final int id, final Map<String, String> fields) {
            this.id = id;
            this.category = Integer.parseInt(fields.get("id_class"));
            this.member = fields.get("id_member");
            this.message = fields.get("message");
            this.comment = fields.get("chain_comment");
            this.orderIdent = fields.get("order_ident");
        }
    }

    public static final class Reply {
        public final int id;
        public final String text;
        public volatile boolean read;

        Reply(final int id, final String text) {
            this.id = id;
            this.text = text;
        }
    }

    /** An uploaded photo of a photo inspection. */
    public static final class Photo {
        public final long inspection;
        public final int snapshot;
        public final String comment;
        public final byte[] jpeg;

        Photo(final HttpRequest request) {
            this.inspection = Long.parseLong(request.param("inspection"));
            this.snapshot = Integer.parseInt(request.param("snapshot"));
            this.comment = request.param("comment");
            this.jpeg = request.body;
        }
    }

    private final DispatchServer server;
    public final List<Photo> photos = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    public final List<Ticket> tickets = new ArrayList<>();
    private volatile boolean up = true;
    /** Tickets and replies share one numbering, as the app's list tells its rows apart by id. */
    private int lastId;

    DriverServices(final DispatchServer server) {
        this.server = server;
        // The categories are fixed at these three and nothing adds to them, so any other id_class
        // is refused with the missing-category error.
        categories.put(1, "Работа приложения");
        categories.put(2, "Оплата и баланс");
        categories.put(3, "Заказы");
    }

    static DriverServices install(final DispatchServer server) {
        final DriverServices desk = new DriverServices(server);
        server.onHttp("/get_chain_categoryes", desk::categories);
        server.onHttp("/new_chain_and_ticket", desk::newTicket);
        server.onHttp("/get_reply", desk::replies);
        server.onHttp("/reply_read", desk::replyRead);
        server.onHttp("/privacy_policy", request -> ("<html><body><h1>Политика конфиденциальности</h1>"
                + "<p>Страница оператора (стенд).</p></body></html>").getBytes(StandardCharsets.UTF_8));
        server.onHttp("/driverapi/photoinspection_photo", desk::photo);
        return desk;
    }

    /** Keeps a JPEG upload; anything else is refused (404). */
    private byte[] photo(final HttpRequest request) {
        // Only the first two bytes are checked for the JPEG start marker; an upload that starts
        // with them is kept whatever follows.
        if (request.body.length < 2 || (request.body[0] & 0xff) != 0xff || (request.body[1] & 0xff) != 0xd8) {
            return null;
        }
        photos.add(new Photo(request));
        return lines("{\"result\":\"OK\"}");
    }

    /** The operator answers a ticket; the terminal hears of it. Returns the reply's id. */
    public synchronized int reply(final int ticketId, final String text) {
        final Reply reply = new Reply(++lastId, text);
        ticket(ticketId).replies.add(reply);
        notifyTerminal(ByteStringReader.encode(0, ticketId));
        return reply.id;
    }

    /** Takes the desk down (its API answers errors) or brings it up; the terminal hears of it. */
    public void setAvailable(final boolean up) {
        this.up = up;
        notifyTerminal(ByteStringReader.encode(1, (byte) (up ? 1 : 0)));
    }

    public synchronized Ticket ticket(final int id) {
        for (final Ticket ticket : tickets) {
            if (ticket.id == id) {
                return ticket;
            }
        }
        throw new IllegalArgumentException("No ticket " + id);
    }

    private void notifyTerminal(final byte[] field) {
        final Vector fields = new Vector();
        fields.addElement(field);
        try {
            server.push(new DataPacket(PacketTypes.SERVICE_DESK, fields));
        } catch (final IOException e) {
            System.out.println("desk: terminal not told (" + e.getMessage() + ")");
        }
    }

    /** The body's "key=value" lines; values escaped as StringUtils.escape does. */
    static Map<String, String> fields(final HttpRequest request) {
        final Map<String, String> fields = new LinkedHashMap<>();
        for (final String line : new String(request.body, StandardCharsets.UTF_8).split("\n")) {
            final int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq), unescape(line.substring(eq + 1)));
            }
        }
        return fields;
    }

    static String unescape(final String s) {
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                final char n = s.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    static String escape(final String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    private byte[] lines(final String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private synchronized byte[] categories(final HttpRequest request) {
        if (!up) {
            return lines("ERROR=Служба поддержки недоступна\n");
        }
        final StringBuilder out = new StringBuilder();
        for (final Map.Entry<Integer, String> category : categories.entrySet()) {
            out.append(category.getKey()).append('=').append(escape(category.getValue())).append('\n');
        }
        return lines(out.toString());
    }

    private synchronized byte[] newTicket(final HttpRequest request) {
        final Map<String, String> fields = fields(request);
        if (!up) {
            return lines("ERROR=Служба поддержки недоступна\n");
        }
        final String category = fields.get("id_class");
        if (category == null || !category.matches("\\d+") || !categories.containsKey(Integer.parseInt(category))) {
            return lines("ERROR=Нет категории " + category + "\n");
        }
        if (fields.get("message") == null || fields.get("message").trim().isEmpty()) {
            return lines("ERROR=Пустое сообщение\n");
        }
        final Ticket ticket = new Ticket(++lastId, fields);
        tickets.add(ticket);
        return lines("id_ticket=" + ticket.id + "\n");
    }

    /** The member's tickets that have unread replies: the query and those replies. */
    private synchronized byte[] replies(final HttpRequest request) {
        final String member = fields(request).get("id_member");
        if (!up) {
            return lines("{\"result\":\"ERROR\",\"message\":\"Служба поддержки недоступна\"}");
        }
        final List<String> replies = new ArrayList<>();
        for (final Ticket ticket : tickets) {
            final List<String> unread = new ArrayList<>();
            for (final Reply reply : ticket.replies) {
                if (!reply.read) {
                    unread.add("{\"id\":" + reply.id + ",\"text\":" + JSONObject.quote(escape(reply.text)) + "}");
                }
            }
            if (java.util.Objects.equals(ticket.member, member) && !unread.isEmpty()) {
                replies.add("{\"id\":" + ticket.id + ",\"message\":" + JSONObject.quote(escape(ticket.message))
                        + ",\"tickets\":[" + String.join(",", unread) + "]}");
            }
        }
        return lines("{\"result\":\"OK\",\"data\":{\"replies\":[" + String.join(",", replies) + "]}}");
    }

    /** Marks the replies of "ticket" (ids separated by commas) read. */
    private synchronized byte[] replyRead(final HttpRequest request) {
        // Marks read whichever ids it gets, whatever member sent them, and answers OK even while
        // the desk is down, unlike the other three API paths.
        final String ids = fields(request).get("ticket");
        for (final String id : ids == null ? new String[0] : ids.split(",")) {
            for (final Ticket ticket : tickets) {
                for (final Reply reply : ticket.replies) {
                    if (String.valueOf(reply.id).equals(id.trim())) {
                        reply.read = true;
                    }
                }
            }
        }
        return lines("{\"result\":\"OK\"}");
    }
}
