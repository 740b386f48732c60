/*
 * Stand-in for the dispatch server (stubs/, not the app's code). It listens on 127.0.0.1, reads
 * frames in the core.protocol wire format, logs every packet it gets (stdout and an in-memory list),
 * answers the login (packet 40) from its own account list with the config reply (packet 41) that
 * PacketDecoder reads and ServerConfig.applyServerParams applies, or with an error text for a wrong
 * login or password, and lets a caller push packets to the connected terminal. No licence logic.
 *
 * Alone: java ru.calbeto.stubs.server.DispatchServer [port]   (default 7000)
 * In tests: DispatchServer s = new DispatchServer(); s.start(0); ... s.getPort(); s.awaitPacket(40, 5000);
 *           s.push(new DataPacket(type, fields)); s.stop();
 */
package ru.calbeto.stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.Frame;
import ru.calbeto.core.protocol.PacketException;
import ru.calbeto.core.protocol.PacketTypes;

public class DispatchServer {
    public static final int DEFAULT_PORT = 7000;
    public static final String DEFAULT_LOGIN = "driver";
    public static final String DEFAULT_PASSWORD = "driver";
    public static final String WRONG_LOGIN_TEXT = "Неверный логин или пароль";
    /** Poll interval in seconds sent in tag 20. */
    public static final int POLL_SECONDS = 30;

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final List<ReceivedPacket> received = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile DataOutputStream current;
    private ServerSocket serverSocket;
    private int sessions;

    public DispatchServer() {
        accounts.put(DEFAULT_LOGIN, DEFAULT_PASSWORD);
    }

    public static void main(final String[] args) throws IOException, InterruptedException {
        final DispatchServer server = new DispatchServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("dispatch stand-in on 127.0.0.1:" + server.getPort()
                + ", account " + DEFAULT_LOGIN + "/" + DEFAULT_PASSWORD);
        Thread.currentThread().join();
    }

    public void addAccount(final String login, final String password) {
        accounts.put(login, password);
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and serves each connection on its own thread. */
    public synchronized void start(final int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final ServerSocket listening = serverSocket;
        final Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    final Socket socket = listening.accept();
                    clients.add(socket);
                    final Thread reader = new Thread(() -> serve(socket), "dispatch-client");
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (final IOException closed) {
                // stop() closed the socket
            }
        }, "dispatch-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        disconnectClients();
    }

    /** Drops every connection, as a lost link would; the server goes on listening. */
    public void disconnectClients() throws IOException {
        for (final Socket socket : clients) {
            socket.close();
        }
        clients.clear();
        current = null;
    }

    /** Sends a packet to the terminal connected last. */
    public void push(final DataPacket packet) throws IOException {
        final DataOutputStream out = current;
        if (out == null) {
            throw new IOException("No terminal connected");
        }
        Frame.write(out, packet);
    }

    /** The oldest packet of this type that no earlier call returned, or null after the timeout. */
    public synchronized ReceivedPacket awaitPacket(final int type, final long timeoutMs)
            throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (final ReceivedPacket packet : received) {
                if (packet.type == type && !packet.taken) {
                    packet.taken = true;
                    return packet;
                }
            }
            final long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Every packet received so far, oldest first. */
    public synchronized List<ReceivedPacket> getPackets() {
        return new ArrayList<>(received);
    }

    private void serve(final Socket socket) {
        try {
            final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            current = out;
            while (true) {
                final ReceivedPacket packet = new ReceivedPacket(Frame.read(in));
                System.out.println("dispatch <- " + packet);
                if (packet.type == PacketTypes.AUTH) {
                    Frame.write(out, answerAuth(packet));
                }
                synchronized (this) {
                    received.add(packet);
                    notifyAll();
                }
            }
        } catch (final IOException | PacketException e) {
            System.out.println("dispatch: connection closed (" + e + ")");
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (final IOException ignored) {
                // already closed
            }
        }
    }

    /** The config reply for a known login and password, else the error reply. */
    private DataPacket answerAuth(final ReceivedPacket auth) {
        final String password = auth.string(1);
        final Vector fields = new Vector();
        if (password == null || !password.equals(accounts.get(auth.string(0)))) {
            fields.addElement(ByteStringReader.encode(0, 1));
            fields.addElement(ByteStringReader.encode(1, 1));
            fields.addElement(ByteStringReader.encode(89, WRONG_LOGIN_TEXT));
            return new DataPacket(PacketTypes.CONFIG, fields);
        }
        final int session;
        synchronized (this) {
            session = ++sessions;
        }
        final long now = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        fields.addElement(ByteStringReader.encode(0, 0));
        fields.addElement(ByteStringReader.encode(4, (byte) 1));
        fields.addElement(ByteStringReader.encode(5, POLL_SECONDS));
        fields.addElement(ByteStringReader.encode(6, now - auth.timestamp));
        fields.addElement(ByteStringReader.encode(10, (byte) 1));
        fields.addElement(ByteStringReader.encode(11, (byte) 1));
        fields.addElement(ByteStringReader.encode(13, (byte) 1));
        fields.addElement(ByteStringReader.encode(14, 1.0d));
        fields.addElement(ByteStringReader.encode(16, (byte) 0));
        fields.addElement(ByteStringReader.encode(17, (byte) 0));
        fields.addElement(ByteStringReader.encode(18, (byte) 0));
        fields.addElement(ByteStringReader.encode(20, (byte) POLL_SECONDS));
        fields.addElement(ByteStringReader.encode(22, (short) 0));
        fields.addElement(ByteStringReader.encode(23, 0x17000900));
        fields.addElement(ByteStringReader.encode(59, "3.0.23"));
        fields.addElement(ByteStringReader.encode(73, session));
        return new DataPacket(PacketTypes.CONFIG, fields);
    }
}
