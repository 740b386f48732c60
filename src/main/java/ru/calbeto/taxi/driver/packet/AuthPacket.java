/*
 * Builds the outgoing login packet, type 40. The constructor captures the credentials, client
 * version, login type, token and sequence number, and stamps the local time. buildFields later
 * appends these as tagged fields after the parent's own fields. The sequence number is sent only
 * when a token was given.
 */
package ru.calbeto.taxi.driver.packet;

import android.content.Context;

import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketException;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * Outgoing packet with the login credentials and client details.
 */
public class AuthPacket extends DataPacket {
    /**
     * Field kind numbers passed to ByteStringReader.encode; the order of the addElement calls in
     * buildFields, not these values, sets the order of entries in the returned vector.
     */
    private final short kindZero = 0, kindOne = 1, kindTwo = 2, kindThree = 3, kindFour = 4, kindFive = 5, kindSix = 6, kindSeven = 7, kindEight = 8, kindNine = 9;
    String login = "";
    String password = "";
    int appVersion = -1;
    byte type = 0;

    String token = "";
    int sequence;
    boolean hasSequence;

    public AuthPacket(final Context context, final String login, final String password,
                      final int appVersion, final byte type, final String token, final int sequence) throws PacketException {
        this.packetType = 40;
        // Checked before any member is assigned, so a null login or password leaves no half-built
        // packet; the exception message is string resource 206.
        if (login == null || password == null) {
            throw new PacketException(StringResources.getString(
                    context, (short) 206));
        }
        this.login = login;
        this.password = password;
        this.appVersion = appVersion;
        // Adds the default zone's raw offset, so the value is local wall-clock milliseconds
        // without daylight saving; in a UTC+3 zone it is 10,800,000 ms ahead of the epoch time.
        this.timestamp = System.currentTimeMillis()
                + TimeZone.getDefault().getRawOffset();
        this.type = type;
        this.token = token;
        this.sequence = sequence;
        // Fixed here from the token, so buildFields adds the sequence only when a non-empty token
        // was also given, even though the two checks look separate.
        hasSequence = !StringUtils.isEmpty(token);
    }

    @Override
    protected Vector buildFields() {
        Vector vector = null;
        try {
            // Parent fields come first, then kinds in this order: 0, 1, 2, 3, optional 8, 9, 6, 5,
            // optional 7.
            vector = super.buildFields();
            vector.addElement(ByteStringReader.encode(kindZero, login));
            vector.addElement(ByteStringReader.encode(kindOne, password));
            vector.addElement(ByteStringReader.encode(kindTwo, appVersion));
            vector.addElement(ByteStringReader.encode(kindThree, type));
            if (!StringUtils.isEmpty(token)) {
                vector.addElement(ByteStringReader.encode(kindEight, token));
            }
            vector.addElement(ByteStringReader.encode(kindNine,
                    ServerConfig.getInstance().regionId));
            // Kind 6 always carries the byte 3, whatever the constructor received.
            vector.addElement(ByteStringReader.encode(kindSix, (byte) 3));
            vector.addElement(ByteStringReader.encode(kindFive,
                    ServerConfig.getClientInfo()));
            if (hasSequence) {
                vector.addElement(ByteStringReader.encode(kindSeven, sequence));
            }
        } catch (final Exception e) {
            ErrorReporter2.logError(
                    "Vektor Packets",
                    "Ошибка создания пакета: "
                            + packetType, e);
            vector = null;
        }
        return vector;
    }

}
