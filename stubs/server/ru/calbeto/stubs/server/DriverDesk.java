/*
 * Stand-in for the dispatch server's driver desk (stubs/, not the app's code): each account's own
 * driver data. It answers the driver-stats request (packet 105) from that data, sends the news the
 * dispatcher published (packet 190, also after each stats answer), answers the standard-messages
 * lists (83 the ready-made texts, 84/85 the dialog's commands) of a list request (123), logs the
 * driver's messages (90, logged by DispatchServer), and serves the driver's photo over HTTP on the
 * same port: POST driverapi/photo?guid= stores the uploaded image (answer "OK\n<file name>", or
 * "ERROR\n<reason>" for an unknown guid or an empty file) and, after its review (reviewMillis), sends its
 * verdict to the terminal (packet 191: 0 accepted); a photo it can't accept (not a JPEG, or under
 * minPhotoBytes) is not stored: answer "WAIT_CONFIRM\n<reason>", then verdict 1 with the reason.
 * GET driverapi/load_photo?guid= returns the stored bytes. The login reply carries the account's
 * guid (tag 72), its photo's file name (tag 61), the driver's name (tag 65) and whether GPS is required.
 */
package ru.calbeto.stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

public class DriverDesk {
    /** One account's data; tests and the dispatcher change it. */
    public static final class Driver {
        public final String guid;
        /** The driver's full name, sent with the login reply (tag 65). */
        public volatile String name = "";
        /** GPS is required of this driver (login reply tag CONFIG_REQUIRE_GPS). */
        public volatile boolean requireGps;
        public volatile String balance = "1500.00";
        public volatile double score = 4.5;
        public volatile String rating = "4.9";
        public volatile String settlements = "";
        /** Seconds between the driver-info screen's refreshes. */
        public volatile int refreshSeconds = 30;
        public final List<String> news = new CopyOnWriteArrayList<>();
        volatile byte[] photo;
        volatile String photoName = "";

        Driver(final String login) {
            // The guid comes from the login alone, as a name-based UUID, so an account keeps the
            // same guid across server restarts and two servers agree on it.
            guid = UUID.nameUUIDFromBytes(login.getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    /** The ready-made texts of the standard-messages dialog (list 83). */
    public final List<String> standardMessages = new CopyOnWriteArrayList<>(List.of(
            "Буду через 5 минут", "Стою в пробке", "На месте, жду клиента"));
    /** The smallest photo (bytes) the desk accepts. */
    public volatile int minPhotoBytes = 100;
    /** How long the desk reviews a photo before it sends the verdict (after the upload's answer). */
    public volatile int reviewMillis = 200;
    private final Map<String, Driver> drivers = new ConcurrentHashMap<>();
    private final DispatchServer server;

    private DriverDesk(final DispatchServer server) {
        this.server = server;
    }

    static DriverDesk install(final DispatchServer server) {
        final DriverDesk desk = new DriverDesk(server);
        server.on(PacketTypes.DRIVER_STATS, (session, packet) -> {
            session.send(desk.stats(desk.driver(session.login)));
            session.send(desk.news(desk.driver(session.login)));
        });
        server.on(PacketTypes.LIST_REQUEST, (session, packet) -> {
            final DataPacket reply = desk.list(ByteStringReader.readInt(packet.field(0)));
            if (reply != null) {
                session.send(reply);
            }
        });
        server.onHttp("/driverapi/photo", request -> desk.storePhoto(request.param("guid"), request.body));
        server.onHttp("/driverapi/load_photo", request -> {
            final Driver driver = desk.byGuid(request.param("guid"));
            return driver == null ? null : driver.photo;
        });
        return desk;
    }

    public Driver driver(final String login) {
        return drivers.computeIfAbsent(login, Driver::new);
    }

    Driver byGuid(final String guid) {
        for (final Driver driver : drivers.values()) {
            if (driver.guid.equals(guid)) {
                return driver;
            }
        }
        return null;
    }

    /** The dispatcher publishes a news item: stored and sent to the terminal connected last. */
    public void publishNews(final String login, final String text) throws IOException {
        final Driver driver = driver(login);
        driver.news.add(text);
        server.push(news(driver));
    }

    /** The login reply's part of the driver desk: guid (tag 72), photo file name (61), name (65), GPS required. */
    void addConfig(final String login, final Vector fields) {
        final Driver driver = driver(login);
        fields.addElement(ByteStringReader.encode(72, driver.guid));
        fields.addElement(ByteStringReader.encode(61, driver.photoName));
        fields.addElement(ByteStringReader.encode(65, driver.name));
        fields.addElement(ByteStringReader.encode(PacketTypes.CONFIG_REQUIRE_GPS, (byte) (driver.requireGps ? 1 : 0)));
    }

    DataPacket stats(final Driver driver) {
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, driver.balance));
        fields.addElement(ByteStringReader.encode(1, (byte) (driver.score >= 0 ? 1 : 0)));
        fields.addElement(ByteStringReader.encode(2, driver.score));
        fields.addElement(ByteStringReader.encode(3, (byte) 1));
        fields.addElement(ByteStringReader.encode(4, driver.rating));
        fields.addElement(ByteStringReader.encode(5, driver.settlements));
        fields.addElement(ByteStringReader.encode(6, driver.refreshSeconds));
        return new DataPacket(PacketTypes.DRIVER_STATS, fields);
    }

    DataPacket news(final Driver driver) {
        final StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < driver.news.size(); i++) {
            // The date is made from the item's position, not from when it was published: item 0
            // gets "09.00", item 1 gets "09.01" and item 61 gets "10.01".
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"text\":")
                    .append(org.json.JSONObject.quote(driver.news.get(i))).append(",\"date\":\"")
                    .append(String.format("%02d.%02d", i / 60 + 9, i % 60)).append("\"}");
        }
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, json.append(']').toString()));
        return new DataPacket(PacketTypes.NEWS, fields);
    }

    /** A standard-messages list: 83 the texts, 84 the send command (37), 85 the close command (7). */
    DataPacket list(final int listId) {
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, listId));
        if (listId == 83) {
            for (int i = 0; i < standardMessages.size(); i++) {
                fields.addElement(ByteStringReader.encode(1, (i + 1) + "|" + standardMessages.get(i)));
            }
        } else if (listId == 84) {
            fields.addElement(ByteStringReader.encode(1, "7|Закрыть|0"));
        } else if (listId == 85) {
            fields.addElement(ByteStringReader.encode(1, "37|Отправить|0"));
        } else {
            return null;
        }
        return new DataPacket(PacketTypes.LIST_REPLY, fields);
    }

    byte[] storePhoto(final String guid, final byte[] body) throws IOException {
        final Driver driver = byGuid(guid);
        if (driver == null) {
            return "ERROR\nunknown driver".getBytes(StandardCharsets.UTF_8);
        }
        if (body.length == 0) {
            return "ERROR\nthe file is empty".getBytes(StandardCharsets.UTF_8);
        }
        // Only the first two bytes, the JPEG start marker, are checked; a file that starts with
        // them passes the type check whatever follows.
        final String refused = body.length < 2 || (body[0] & 0xff) != 0xff || (body[1] & 0xff) != 0xd8
                ? "the photo is not a JPEG" : body.length < minPhotoBytes ? "the photo is too small" : null;
        if (refused != null) {
            sendVerdict(1, refused);
            return ("WAIT_CONFIRM\n" + refused).getBytes(StandardCharsets.UTF_8);
        }
        driver.photo = body;
        // The name depends only on the guid and the size, so a new photo of the same size gets the
        // same name as the photo it replaces.
        driver.photoName = "photo_" + guid + "_" + body.length + ".jpg";
        sendVerdict(0, "");
        return ("OK\n" + driver.photoName).getBytes(StandardCharsets.UTF_8);
    }

    private void sendVerdict(final int result, final String text) {
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, result));
        fields.addElement(ByteStringReader.encode(1, text));
        final Thread review = new Thread(() -> {
            try {
                Thread.sleep(reviewMillis);
                server.push(new DataPacket(PacketTypes.PHOTO_RESULT, fields));
            } catch (InterruptedException | IOException e) {
                System.out.println("photo verdict not sent: " + e);
            }
        });
        review.setDaemon(true);
        review.start();
    }
}
