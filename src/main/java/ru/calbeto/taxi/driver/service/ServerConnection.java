/*
 * Runs a reconnecting loop on its own daemon thread: each pass opens a socket with a timeout,
 * wraps its streams, logs in and then hands every frame read to ServiceManager.onPacket until the
 * connection is closed or fails. Reading happens on this thread, while writes go through a
 * single-thread executor that uses the out stream shared with it. close() may be called from
 * another thread: it sets the closed flag, closes the socket to end a blocked read and interrupts
 * a reconnect sleep.
 */
package ru.calbeto.taxi.driver.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.Frame;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.packet.AuthPacket;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * The connection to the dispatch server: connects, logs in, reads frames for the engine, and after
 * a lost connection posts 25 (or 26 when it could not connect) and tries again.
 */
class ServerConnection extends Thread {
    /**
     * Milliseconds between connection attempts.
     */
    static int reconnectDelay = 3000;

    final ServiceManager manager;
    final String address;
    final int port;
    /**
     * Written by close() on another thread and read by the loops, hence volatile; once true it is
     * never cleared, so the thread ends.
     */
    volatile boolean closed = false;
    /**
     * True only after the server's CONFIG packet was accepted; cleared after every error and when
     * the thread ends.
     */
    volatile boolean loggedIn = false;
    Socket socket;
    DataOutputStream out;

    /**
     * Writes the queued packets in order, on one daemon thread.
     */
    final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Отправка пакетов на сервер");
            thread.setDaemon(true);
            return thread;
        }
    });

    ServerConnection(ServiceManager manager, String address, int port) {
        super("Соединение с сервером");
        setDaemon(true);
        this.manager = manager;
        this.address = address;
        this.port = port;
    }

    @Override
    public void run() {
        while (!closed) {
            boolean connected = false;
            try {
                Socket s = new Socket();
                // The connect timeout is three reconnect delays: 9000 ms with the default 3000.
                s.connect(new InetSocketAddress(address, port), reconnectDelay * 3);
                socket = s;
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                connected = true;
                // With no stored credentials the thread stops for good instead of retrying; the
                // finally block still closes the socket.
                if (!login()) {
                    break;
                }
                while (!closed) {
                    // Frame.read blocks; closing the socket from close() or after a failed write
                    // makes it throw, which leads to the catch.
                    Frame frame = Frame.read(in);
                    if (!manager.onPacket(frame)) {
                        // A refused login ends the connection until new credentials are given.
                        closed = true;
                    } else if (frame.packetType == ru.calbeto.core.protocol.PacketTypes.CONFIG) {
                        loggedIn = true;
                    }
                }
            } catch (Exception e) {
                // An error caused by close() is neither reported nor retried.
                if (closed) {
                    break;
                }
                ErrorReporter.log("Соединение с сервером: " + e.getMessage());
                loggedIn = false;
                manager.postMessage(new Message2(connected ? 25 : 26));
                try {
                    Thread.sleep(reconnectDelay);
                } catch (InterruptedException ie) {
                    // close() wakes the thread
                }
            } finally {
                // Runs on every path, so each attempt starts with a fresh socket and out is null
                // between attempts, making send return false.
                closeSocket();
            }
        }
        // Also reached after a refused login or missing credentials, so isConnected turns false
        // when the thread ends.
        loggedIn = false;
    }

    /**
     * Sends the login packet with the stored credentials; false when none are stored.
     */
    boolean login() {
        AuthPacket packet = manager.createAuthPacket();
        return packet != null && send(packet);
    }

    /**
     * Queues the packet for the writer thread, so that callers on the main thread do no network
     * work; false when there is no connection.
     */
    boolean send(final DataPacket packet) {
        // The stream is captured now, so a write queued before a reconnect still targets the
        // socket that was current when it was queued.
        final DataOutputStream stream = out;
        if (stream == null) {
            return false;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Frame.write(stream, packet);
                } catch (IOException e) {
                    ErrorReporter.log("Отправка пакета: " + e.getMessage());
                    // A failed write closes the socket, which makes the reading loop throw and
                    // reconnect.
                    closeSocket();
                }
            }
        });
        return true;
    }

    void close() {
        closed = true;
        closeSocket();
        // Writes already queued still run and fail on the closed socket; interrupt() cuts short a
        // reconnect sleep.
        writer.shutdown();
        interrupt();
    }

    void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            ErrorReporter.log(e);
        }
        out = null;
    }
}
