package ru.calbeto.taxi.driver.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.Frame;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.gps.MessageListener;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.packet.AuthPacket;
import ru.calbeto.taxi.driver.packet.PacketDecoder;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * The engine: a process-wide singleton built on the application context. It posts every Message2
 * to the registered activity handlers (as android.os.Message.obj) and keeps the connection to the
 * dispatch server. Creating it opens nothing; TaxiService starts the connection.
 */
public class ServiceManager implements MessageListener {
    static ServiceManager instance;

    final Context context;

    final Vector handlers = new Vector();

    ServerConnection connection;

    int loginSequence = 0;

    protected ServiceManager(Context context) {
        this.context = context;
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager(AppAplication.getContext());
        }
        return instance;
    }

    /**
     * Hands the message to every registered handler; callable from any thread.
     */
    public void postMessage(Message2 message) {
        Vector list;
        synchronized (handlers) {
            list = (Vector) handlers.clone();
        }
        for (int i = 0; i < list.size(); i++) {
            Handler handler = (Handler) list.elementAt(i);
            handler.sendMessage(handler.obtainMessage(0, message));
        }
    }

    public void post(Message2 message) {
        postMessage(message);
    }

    public void register(Handler handler) {
        register(handler, true);
    }

    /**
     * True adds the handler (once); false removes it.
     */
    public void register(Handler handler, boolean add) {
        synchronized (handlers) {
            handlers.remove(handler);
            if (add) {
                handlers.add(handler);
            }
        }
    }

    public void unregister(Handler handler, boolean overlay) {
        register(handler, false);
    }

    /**
     * Reads the server address and port from the settings and opens the connection, which logs in
     * with the stored login and password and re-connects after a loss.
     */
    public synchronized void connect() {
        close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ServerConfig.serverAddress = prefs.getString("server_address", context.getString(R.string.default_server_address));
        ServerConfig.serverPort = Integer.parseInt(prefs.getString("server_port", context.getString(R.string.default_server_port)));
        ServerConfig.serviceDeskHost = prefs.getString("service_desk_host", context.getString(R.string.default_service_desk_host));
        connection = new ServerConnection(this, ServerConfig.serverAddress, ServerConfig.serverPort);
        connection.start();
    }

    public synchronized void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public boolean isConnected() {
        ServerConnection current = connection;
        return current != null && current.loggedIn;
    }

    /**
     * Queues a packet on the server connection; false when there is no connection.
     */
    public boolean send(DataPacket packet) {
        ServerConnection current = connection;
        return current != null && current.send(packet);
    }

    /**
     * Builds the login packet from the stored credentials; null when none are stored.
     */
    AuthPacket createAuthPacket() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String login = prefs.getString("login", null);
        String password = prefs.getString("password", null);
        if (login == null || password == null) {
            return null;
        }
        ServerConfig.setCredentials(password, login);
        int appVersion = -1;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.report(e);
        }
        try {
            return new AuthPacket(context, login, password, appVersion, (byte) 0,
                    prefs.getString("device_token", ""), ++loginSequence);
        } catch (Exception e) {
            postMessage(new Message2(8, e.getMessage()));
            return null;
        }
    }

    /**
     * Called on the connection thread for each frame from the server. Returns false when the
     * server refused the login.
     */
    boolean onPacket(Frame frame) throws Exception {
        switch (frame.packetType) {
            case PacketTypes.CONFIG: {
                PacketDecoder decoder = new PacketDecoder(frame.fields);
                if (decoder.getCode() != 0) {
                    postMessage(new Message2(8, decoder.getText()));
                    return false;
                }
                ServerConfig.getInstance().applyServerParams(context, decoder.getFields());
                postMessage(new Message2(3));
                postMessage(new Message2(27));
                break;
            }
        }
        return true;
    }

    /**
     * The server gets each reported fix as a coordinates packet.
     */
    @Override
    public void onLocationUpdate(boolean reset, double latitude, double longitude, double speed, long time, int bearing) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, latitude));
        fields.addElement(ByteStringReader.encode(1, longitude));
        fields.addElement(ByteStringReader.encode(2, speed));
        fields.addElement(ByteStringReader.encode(3, time));
        fields.addElement(ByteStringReader.encode(4, bearing));
        fields.addElement(ByteStringReader.encode(5, (byte) (reset ? 1 : 0)));
        send(new DataPacket(PacketTypes.COORDINATES, fields));
    }

    /**
     * A new push token is passed on by logging in again with it.
     */
    public void onDeviceTokenChanged(String oldToken, String newToken) {
        ServerConnection current = connection;
        if (current != null && newToken != null && !newToken.equals(oldToken)) {
            current.login();
        }
    }
}
