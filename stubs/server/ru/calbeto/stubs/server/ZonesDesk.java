/*
 * Stand-in for the dispatch server's zones (stubs/, not the app's code): its own small list of
 * zones with the drivers standing in each. It answers the terminal's zone request (packet 160) with
 * the zone list; a zone the driver picks (SELECTION, operation 37) moves the driver there, and the
 * new list and the zone counters (161: drivers, free orders, trend; the picked zone's position) go
 * back to the terminal.
 */
package ru.calbeto.stubs.server;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

/**
 * Keeps the zone table fixed and records each login's chosen zone in driverZone, adding one to
 * that zone's stored driver count whenever a list or counters are built. A selection sends the
 * fresh zone list first, then counters where the picked zone gets trend 2, the zone left gets 1,
 * and picking the same zone again gives 0 everywhere.
 */
public final class ZonesDesk {
    /** The zones: id, name, drivers standing there, free orders. */
    static final Object[][] ZONES = {
            {1, "Центр", 4, 6}, {2, "Вокзал", 2, 3}, {3, "Аэропорт", 7, 1}, {4, "Север", 0, 2},
            {5, "Юг", 1, 0}, {6, "Запад", 3, 4}, {7, "Восток", 2, 2}, {8, "Рынок", 5, 1},
            {9, "Порт", 0, 0}, {10, "Парк", 1, 3}, {11, "Больница", 2, 1}, {12, "Университет", 3, 5},
    };

    /** Per login: the zone the driver stands in (0: none). */
    final Map<String, Integer> driverZone = new ConcurrentHashMap<>();

    private ZonesDesk() {
    }

    static void install(final DispatchServer server) {
        final ZonesDesk desk = new ZonesDesk();
        server.on(PacketTypes.ZONES, (session, packet) -> session.send(desk.zoneList(session.login)));
        server.on(PacketTypes.SELECTION, (session, packet) -> desk.select(session, packet));
    }

    private int drivers(final Object[] zone, final String login) {
        final int id = (Integer) zone[0];
        return (Integer) zone[2] + (driverZone.getOrDefault(login, 0) == id ? 1 : 0);
    }

    /** "id|name|drivers" for each zone, counting the driver where it stands. */
    private DataPacket zoneList(final String login) {
        final Vector fields = new Vector();
        for (final Object[] zone : ZONES) {
            fields.addElement(ByteStringReader.encode(0, zone[0] + "|" + zone[1] + "|" + drivers(zone, login)));
        }
        return new DataPacket(PacketTypes.ZONES, fields);
    }

    /** Operation 37 with a known zone id moves the driver there; other selections are not the zones'. */
    private void select(final DispatchServer.Session session, final ReceivedPacket packet) throws IOException {
        final byte[] operation = packet.field(1);
        final String zoneId = packet.string(2);
        if (operation == null || ByteStringReader.readInt(operation) != 37 || zoneId == null) {
            return;
        }
        final int id = Integer.parseInt(zoneId);
        final int before = driverZone.getOrDefault(session.login, 0);
        driverZone.put(session.login, id);
        session.send(zoneList(session.login));
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, (byte) 0));
        fields.addElement(ByteStringReader.encode(1, (byte) 0));
        for (int i = 0; i < ZONES.length; i++) {
            final int zone = (Integer) ZONES[i][0];
            final int trend = zone == id && id != before ? 2 : zone == before && id != before ? 1 : 0;
            fields.addElement(ByteStringReader.encode(2, zone + "|" + drivers(ZONES[i], session.login) + "|" + ZONES[i][3] + "|" + trend));
            if (zone == id) {
                fields.addElement(ByteStringReader.encode(3, i));
            }
        }
        session.send(new DataPacket(PacketTypes.ZONE_COUNTERS, fields));
    }
}
