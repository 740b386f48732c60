/*
 * Stand-in for the dispatch server's taxometer desk (stubs/, not the app's code). When the terminal
 * starts the taxometer (TAXOMETER, running) it sends its tariff (TARIFF); it answers a finished order (COMPLETE_ORDER)
 * with the order's summary (ORDER_SUMMARY) made from the totals the terminal reported. The trip's
 * start, stop and completion are logged, as every packet, by DispatchServer.
 */
package ru.calbeto.stubs.server;

import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

public final class TaxometerDesk {
    /** A tariff's rules, in the TARIFF packet's order (see PacketTypes.TARIFF). */
    public static final class Tariff {
        public final String name;
        public final byte mode;
        public final double distancePrice;
        public final int distanceStep, freeDistance;
        public final double timePrice;
        public final int timeStep, freeTime;
        public final double idlePrice;
        public final int idleStep, idleSpeed, jamSpeed;
        public final String currency;

        public Tariff(final String name, final byte mode, final double distancePrice, final int distanceStep,
                      final int freeDistance, final double timePrice, final int timeStep, final int freeTime,
                      final double idlePrice, final int idleStep, final int idleSpeed, final int jamSpeed,
                      final String currency) {
            this.name = name;
            this.mode = mode;
            this.distancePrice = distancePrice;
            this.distanceStep = distanceStep;
            this.freeDistance = freeDistance;
            this.timePrice = timePrice;
            this.timeStep = timeStep;
            this.freeTime = freeTime;
            this.idlePrice = idlePrice;
            this.idleStep = idleStep;
            this.idleSpeed = idleSpeed;
            this.jamSpeed = jamSpeed;
            this.currency = currency;
        }

        public DataPacket toPacket() {
            final Vector fields = new Vector();
            fields.addElement(ByteStringReader.encode(0, name));
            fields.addElement(ByteStringReader.encode(1, mode));
            fields.addElement(ByteStringReader.encode(2, distancePrice));
            fields.addElement(ByteStringReader.encode(3, distanceStep));
            fields.addElement(ByteStringReader.encode(4, freeDistance));
            fields.addElement(ByteStringReader.encode(5, timePrice));
            fields.addElement(ByteStringReader.encode(6, timeStep));
            fields.addElement(ByteStringReader.encode(7, freeTime));
            fields.addElement(ByteStringReader.encode(8, idlePrice));
            fields.addElement(ByteStringReader.encode(9, idleStep));
            fields.addElement(ByteStringReader.encode(10, currency));
            fields.addElement(ByteStringReader.encode(11, idleSpeed));
            fields.addElement(ByteStringReader.encode(12, jamSpeed));
            return new DataPacket(PacketTypes.TARIFF, fields);
        }
    }

    /** The city tariff: 20 per km after the first km, 5 per minute in jams (under 20 km/h) after 2 free minutes, 3 per minute standing (under 5 km/h). */
    public static final Tariff DEFAULT_TARIFF = new Tariff("Город", (byte) 0, 20, 1, 1, 5, 1, 2, 3, 1, 5, 20, "RUB");

    private TaxometerDesk() {
    }

    static void install(final DispatchServer server) {
        server.on(PacketTypes.TAXOMETER, (session, packet) -> {
            if (ByteStringReader.readByte(packet.field(0)) == 1) {
                session.send(DEFAULT_TARIFF.toPacket());
            }
        });
        server.on(PacketTypes.COMPLETE_ORDER, (session, packet) -> {
            final Vector fields = new Vector();
            fields.addElement(ByteStringReader.encode(0, ByteStringReader.readDouble(packet.field(1))));
            fields.addElement(ByteStringReader.encode(1, ByteStringReader.readDouble(packet.field(2))));
            fields.addElement(ByteStringReader.encode(2, ByteStringReader.readInt(packet.field(3))));
            fields.addElement(ByteStringReader.encode(3, ByteStringReader.readInt(packet.field(4))));
            fields.addElement(ByteStringReader.encode(4, ByteStringReader.readString(packet.field(5))));
            session.send(new DataPacket(PacketTypes.ORDER_SUMMARY, fields));
        });
    }
}
