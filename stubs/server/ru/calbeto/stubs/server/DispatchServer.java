/*
 * Stand-in for the dispatch server (stubs/, not the app's code). It listens on 127.0.0.1, reads
 * frames in the core.protocol wire format, logs every packet it gets (stdout and an in-memory list),
 * answers the login (packet 40) from its own account list with the config reply (packet 41) that
 * PacketDecoder reads and ServerConfig.applyServerParams applies, or with an error text for a wrong
 * login or password, answers the referral requests (71 texts, 72 friends' statuses) from the logged-in
 * account's own referral data, and lets a caller push packets to the connected terminal. No licence logic.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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
    public static final String DEFAULT_NAME = "Иванов Иван Петрович";
    public static final String WRONG_LOGIN_TEXT = "Неверный логин или пароль";
    /** Poll interval in seconds sent in tag 20. */
    public static final int POLL_SECONDS = 30;

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Per login: the friends the driver has invited, as the FRIENDS_STATUSES JSON entries. */
    private final Map<String, List<String>> friends = new ConcurrentHashMap<>();
    /** Logins whose referral programme is closed. */
    private final List<String> referralClosed = new CopyOnWriteArrayList<>();
    private final List<ReceivedPacket> received = new ArrayList<>();
    private final List<HttpRequest> httpRequests = new ArrayList<>();
    private final Map<Integer, PacketHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> httpHandlers = new ConcurrentHashMap<>();
    /** The driver desk: stats, news, standard-message lists and the driver's photo. */
    public final DriverDesk drivers = DriverDesk.install(this);
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile DataOutputStream current;
    private ServerSocket serverSocket;
    private int sessions;
    /** Screens pushed to the terminal and the lists and values they ask for. */
    public final ViewsDesk views;
    public final DriverServices services = DriverServices.install(this);

    public DispatchServer() {
        accounts.put(DEFAULT_LOGIN, DEFAULT_PASSWORD);
        drivers.driver(DEFAULT_LOGIN).name = DEFAULT_NAME;
        on(PacketTypes.REFERRAL_TEXTS, (session, packet) -> session.send(answerReferral(packet.type, session.login)));
        on(PacketTypes.FRIENDS_STATUSES, (session, packet) -> session.send(answerReferral(packet.type, session.login)));
        ZonesDesk.install(this);
        views = ViewsDesk.install(this);
        RegistrationDesk.install(this);
        TaxometerDesk.install(this);
    }

    public static void main(final String[] args) throws IOException, InterruptedException {
        final DispatchServer server = new DispatchServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("dispatch stand-in on 127.0.0.1:" + server.getPort()
                + ", account " + DEFAULT_LOGIN + "/" + DEFAULT_PASSWORD);
        Thread.currentThread().join();
    }

    /** Answers one packet type from a logged-in terminal; it replies through session.send. */
    public interface PacketHandler {
        void handle(Session session, ReceivedPacket packet) throws IOException;
    }

    /** Answers an HTTP request to one path on the same port: the reply body, or null for 404. */
    public interface HttpHandler {
        byte[] handle(HttpRequest request) throws IOException;
    }

    /** One connected terminal: its stream and, once logged in, its login. */
    public static final class Session {
        public final DataOutputStream out;
        public volatile String login;

        Session(final DataOutputStream out) {
            this.out = out;
        }

        public void send(final DataPacket packet) throws IOException {
            Frame.write(out, packet);
        }
    }

    /** A second handler of the same type runs after the first, so several desks can share one type. */
    public void on(final int packetType, final PacketHandler handler) {
        handlers.merge(packetType, handler, (first, second) -> (session, packet) -> {
            first.handle(session, packet);
            second.handle(session, packet);
        });
    }

    public void onHttp(final String path, final HttpHandler handler) {
        httpHandlers.put(path, handler);
    }

    public void addAccount(final String login, final String password) {
        accounts.put(login, password);
    }

    /** Records a friend invited by this login, with the trips done of the total the task asks. */
    public void addFriend(final String login, final String name, final int done, final int total,
                          final long created, final boolean completed) {
        friends.computeIfAbsent(login, key -> new CopyOnWriteArrayList<>()).add(String.format(
                "{\"name\":%s,\"done\":%d,\"total\":%d,\"created\":%d,\"complited\":%d}",
                org.json.JSONObject.quote(name), done, total, created, completed ? 1 : 0));
    }

    /** Closes (or opens again) the referral programme for this login. */
    public void setReferralClosed(final String login, final boolean closed) {
        referralClosed.remove(login);
        if (closed) {
            referralClosed.add(login);
        }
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
        // The terminal need not have logged in, and any other terminal still connected hears
        // nothing of the push.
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
            final BufferedInputStream buffered = new BufferedInputStream(socket.getInputStream());
            buffered.mark(4);
            final byte[] head = buffered.readNBytes(4);
            buffered.reset();
            final String start = new String(head, StandardCharsets.ISO_8859_1);
            // Only GET, POST and PUT are taken as HTTP, so a request with any other method, such
            // as HEAD or DELETE, is read as a frame stream and gets no status line, where an HTTP
            // server would answer it.
            if (start.equals("GET ") || start.equals("POST") || start.equals("PUT ")) {
                serveHttp(socket, buffered);
                return;
            }
            final DataInputStream in = new DataInputStream(buffered);
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            current = out;
            final Session session = new Session(out);
            while (true) {
                final ReceivedPacket packet = new ReceivedPacket(Frame.read(in));
                System.out.println("dispatch <- " + packet);
                if (packet.type == PacketTypes.AUTH) {
                    Frame.write(out, answerAuth(packet));
                    final String password = packet.string(1);
                    session.login = password != null && password.equals(accounts.get(packet.string(0))) ? packet.string(0) : null;
                } else if (session.login != null && handlers.containsKey(packet.type)) {
                    handlers.get(packet.type).handle(session, packet);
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

    /** One HTTP request on the same port: answered by the handler of its path, else 404. */
    private void serveHttp(final Socket socket, final InputStream in) throws IOException {
        final String[] line = readLine(in).split(" ");
        int length = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                // Only Content-Length gives the body's size, so a body sent with chunked transfer
                // coding, which HTTP/1.1 servers accept, is not read and the handler gets an empty
                // body.
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        final byte[] body = in.readNBytes(length);
        final String target = line.length > 1 ? line[1] : "/";
        final int q = target.indexOf('?');
        final HttpRequest request = new HttpRequest(line[0], q < 0 ? target : target.substring(0, q),
                q < 0 ? "" : target.substring(q + 1), body);
        System.out.println("http <- " + request);
        final HttpHandler handler = httpHandlers.get(request.path);
        final byte[] reply = handler == null ? null : handler.handle(request);
        synchronized (this) {
            httpRequests.add(request);
            notifyAll();
        }
        final OutputStream out = socket.getOutputStream();
        final byte[] content = reply == null ? new byte[0] : reply;
        out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + content.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(content);
        out.flush();
    }

    private static String readLine(final InputStream in) throws IOException {
        final StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** The oldest HTTP request to this path that no earlier call returned, or null after the timeout. */
    public synchronized HttpRequest awaitHttp(final String path, final long timeoutMs) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (final HttpRequest request : httpRequests) {
                if (request.path.equals(path) && !request.taken) {
                    request.taken = true;
                    return request;
                }
            }
            final long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /**
     * The account's referral texts (its promo code is the login in capitals) or, when its programme is
     * closed, tag 5 alone; or the JSON list of the friends it invited.
     */
    private DataPacket answerReferral(final int type, final String login) {
        final Vector fields = new Vector();
        if (type == PacketTypes.FRIENDS_STATUSES) {
            final List<String> list = friends.getOrDefault(login, new ArrayList<>());
            fields.addElement(ByteStringReader.encode(0, "{\"friends\":[" + String.join(",", list) + "]}"));
        } else if (referralClosed.contains(login)) {
            fields.addElement(ByteStringReader.encode(5, "Программа для " + login + " закрыта"));
        } else {
            final String code = login.toUpperCase();
            fields.addElement(ByteStringReader.encode(0, "Пригласите друга в [НАЗВАНИЕ_ПРИЛОЖЕНИЯ] с кодом " + code));
            fields.addElement(ByteStringReader.encode(1, "Бонус, когда друг выполнит заказы"));
            fields.addElement(ByteStringReader.encode(2, "Друзей приглашено: " + friends.getOrDefault(login, new ArrayList<>()).size()));
            fields.addElement(ByteStringReader.encode(3, "http://127.0.0.1/referral/" + code));
            fields.addElement(ByteStringReader.encode(4, code));
        }
        return new DataPacket(type, fields);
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
            // The session number counts successful logins on this server from 1, across all
            // accounts, and starts from 1 again with each new server.
            session = ++sessions;
        }
        final long now = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        // Every account gets the same settings here, except for the clock difference, the session
        // number and the fields the driver desk adds for its login.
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
        drivers.addConfig(auth.string(0), fields);
        return new DataPacket(PacketTypes.CONFIG, fields);
    }
}
