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
                sendPendingRequests(); // --- fragA ---
                break;
            }
            // --- misc ---
            case PacketTypes.REFERRAL_TEXTS:
            case PacketTypes.FRIENDS_STATUSES:
                onReferralPacket(frame);
                break;
            // --- views (lead) ---
            case PacketTypes.VIEW:
                onViewPacket(frame);
                break;
            case PacketTypes.VIEW_CLOSE:
                onViewClosePacket(frame);
                break;
            case PacketTypes.LIST_REPLY:
                onListReplyPacket(frame);
                break;
            case PacketTypes.COMMAND_REPLY:
                onCommandReplyPacket(frame);
                break;
            case PacketTypes.STATE:
                onStatePacket(frame);
                break;
            // --- issue 7 ---
            case PacketTypes.ORDER_OFFER:
            case PacketTypes.AUCTION_CONFIRM:
            case PacketTypes.CLIENT_SIGN_REQUEST:
                onOrderPacket(frame);
                break;
            // --- fragA ---
            case PacketTypes.DRIVER_STATS:
                onDriverStatsPacket(frame);
                break;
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

    // --- misc ---
    ru.calbeto.taxi.driver.task.Notification notification;

    /**
     * The referral programme's texts; created on first use, not ready until the server's texts came.
     */
    public synchronized ru.calbeto.taxi.driver.task.Notification getNotification() {
        if (notification == null) {
            notification = new ru.calbeto.taxi.driver.task.Notification();
        }
        return notification;
    }

    /**
     * Forgets the referral texts (command 162, before the referral screen opens), so that the screen
     * asks the server for fresh ones. The server connection stays.
     */
    public synchronized void disconnect() {
        notification = null;
    }

    /**
     * Asks the server for the friends' statuses of the referral programme
     * (task.Notification.startService); the answer is posted as message 63, FriendsList. The
     * engine's own start and stop are connect() and close().
     */
    public void start() {
        send(new DataPacket(PacketTypes.FRIENDS_STATUSES, new Vector()));
    }

    /**
     * Asks the server for the referral texts (task.Notification.stopService); the answer is posted
     * as message 62, TripInfo, or as 65 with the server's text when the programme is closed.
     */
    public void stop() {
        send(new DataPacket(PacketTypes.REFERRAL_TEXTS, new Vector()));
    }

    void onReferralPacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        final String[] texts = new String[6];
        new ru.calbeto.core.protocol.IncomingPacket(frame.fields) {
            @Override
            protected void parseField(int kind, byte[] data) {
                if (kind < texts.length) {
                    texts[kind] = ByteStringReader.readString(data);
                }
            }
        };
        if (frame.packetType == PacketTypes.FRIENDS_STATUSES) {
            postMessage(new ru.calbeto.monitor.message.FriendsList(texts[0]));
        } else if (texts[5] != null) {
            postMessage(new Message2(65, texts[5]));
        } else {
            postMessage(new ru.calbeto.monitor.message.TripInfo(texts[0], texts[1], texts[2], texts[3], texts[4]));
        }
    }

    // --- reg ---

    ru.calbeto.taxi.driver.model.RegistrationController registrationController;

    /**
     * The self-registration session of ActivityRegister, created on first use and kept for the
     * life of the engine (ActivityRegister deactivates it when it closes).
     */
    public synchronized ru.calbeto.taxi.driver.model.RegistrationController getRegistrationController() {
        if (registrationController == null) {
            registrationController = new ru.calbeto.taxi.driver.model.RegistrationController();
        }
        return registrationController;
    }

    // --- act ---

    /**
     * Longest chunk of a Base64 image in one string field (a field payload length is a short).
     */
    static final int IMAGE_CHUNK = 30000;

    /**
     * Adds the JPEG as Base64 string fields with the given tag, in order; the server joins them.
     */
    static void addImageFields(Vector fields, int tag, byte[] jpeg) {
        String text = android.util.Base64.encodeToString(jpeg, android.util.Base64.NO_WRAP);
        for (int i = 0; i < text.length(); i += IMAGE_CHUNK) {
            fields.addElement(ByteStringReader.encode(tag, text.substring(i, Math.min(text.length(), i + IMAGE_CHUNK))));
        }
    }

    /**
     * The result of the photo inspection (command 156): the shot at FileUtils.lastSnapshotPath
     * goes to the server; a cancelled or missing shot is reported as not taken.
     */
    public void processCameraShot(boolean ok) throws java.io.IOException {
        Vector fields = new Vector();
        java.io.File file = ru.calbeto.taxi.driver.util.FileUtils.lastSnapshotPath == null ? null
                : new java.io.File(ru.calbeto.taxi.driver.util.FileUtils.lastSnapshotPath);
        boolean taken = ok && file != null && file.exists();
        fields.addElement(ByteStringReader.encode(0, (byte) (taken ? 1 : 0)));
        if (taken) {
            byte[] jpeg = new byte[(int) file.length()];
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
            try {
                in.readFully(jpeg);
            } finally {
                in.close();
            }
            addImageFields(fields, 1, jpeg);
        }
        send(new DataPacket(PacketTypes.PHOTO_INSPECTION, fields));
    }

    /**
     * The photos with comments of command 157 (ActivityImageWithComments): each entry's "comment"
     * then its "image" (a Bitmap) go to the server as one packet.
     */
    public void setImageComments(java.util.ArrayList<java.util.Map<String, Object>> items) {
        Vector fields = new Vector();
        for (int i = 0; i < items.size(); i++) {
            java.util.Map<String, Object> item = items.get(i);
            Object comment = item.get("comment");
            fields.addElement(ByteStringReader.encode(0, comment == null ? "" : comment.toString()));
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap image = (android.graphics.Bitmap) item.get("image");
            if (image != null)
                image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            addImageFields(fields, 1, jpeg.toByteArray());
        }
        send(new DataPacket(PacketTypes.PHOTO_COMMENTS, fields));
    }

    // --- fragB ---

    /** True while an order offer's answer countdown runs; stopCountdown ends it. */
    volatile boolean countdownRunning;

    /** True between startTaxometer and stopTaxometer. */
    volatile boolean taxometerRunning;

    /** The running trip the taxometer shows. */
    ru.calbeto.taxi.driver.app.taxometer.TripInfo tripInfo = new ru.calbeto.taxi.driver.app.taxometer.TripInfo();

    /** The running trip; never null. */
    public ru.calbeto.taxi.driver.app.taxometer.TripInfo getTripInfo() {
        return tripInfo;
    }

    /** How the zone grid draws its counts: 0 plain, else coloured by the zone's trend. */
    int cellStyle = 1;

    public int getCellStyle() {
        return cellStyle;
    }

    /**
     * Ends the order offer's countdown (the offer was answered or its time ran out). Nothing is
     * sent: the answer, if any, goes in its own packet.
     */
    public void stopCountdown() {
        countdownRunning = false;
    }

    /**
     * Sends the driver's text to the dispatcher (standard messages screen, command 37).
     */
    public void sendMessage(String text) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, text));
        send(new DataPacket(PacketTypes.DRIVER_MESSAGE, fields));
    }

    /**
     * Takes the named offered orders with the chosen value (the time choice's id) at the offer's
     * priority.
     */
    public void acceptOrders(String[] names, int value, int priority) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, value));
        fields.addElement(ByteStringReader.encode(1, priority));
        for (int i = 0; i < names.length; i++) {
            fields.addElement(ByteStringReader.encode(2, names[i]));
        }
        send(new DataPacket(PacketTypes.ORDER_ACCEPT, fields));
    }

    public void startTaxometer() {
        setTaxometerRunning(true);
    }

    public void stopTaxometer() {
        setTaxometerRunning(false);
    }

    /**
     * Tells the server that the taxometer started or stopped and redraws the taxometer screen
     * (message 31).
     */
    void setTaxometerRunning(boolean running) {
        taxometerRunning = running;
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, (byte) (running ? 1 : 0)));
        fields.addElement(ByteStringReader.encode(1, System.currentTimeMillis()));
        send(new DataPacket(PacketTypes.TAXOMETER, fields));
        postMessage(new Message2(31));
    }

    // --- fragA ---

    /**
     * The screens the server asked to show, and dialogs built on the terminal, by view id
     * (ScreenState.getViewId(), the "id_view" extra of ActivityCustomizing).
     */
    final java.util.Hashtable screens = new java.util.Hashtable();

    /** View ids of locally built dialogs count down from -2 (-1 means "no view" to ActivityCustomizing). */
    int lastLocalViewId = -1;

    /** Persistent input forms that found no connection; sent again after the next login. */
    final Vector pendingRequests = new Vector();

    /** The screen with this view id; null if unknown. */
    public ru.calbeto.taxi.driver.ui.ScreenState getScreen(long viewId) {
        return (ru.calbeto.taxi.driver.ui.ScreenState) screens.get(Long.valueOf(viewId));
    }

    /**
     * Registers a dialog built on the terminal under a new local view id and opens it: message 13
     * makes the showing fragment start ActivityCustomizing for it.
     */
    public void showDialog(ru.calbeto.taxi.driver.ui.DialogView dialog) {
        synchronized (screens) {
            dialog.viewId = --lastLocalViewId;
            screens.put(Long.valueOf(dialog.viewId), dialog);
        }
        postMessage(new Message2(13, dialog));
    }

    /** Confirms (the auction's code) or declines (its level) a timed auction. */
    public void sendAuction(int codeOrLevel, int kind) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, codeOrLevel));
        fields.addElement(ByteStringReader.encode(1, kind));
        send(new DataPacket(PacketTypes.AUCTION_ANSWER, fields));
    }

    /** Bids in the named auction with the chosen price and time. */
    public void sendBid(String name, ru.calbeto.taxi.driver.util.Choice price, ru.calbeto.taxi.driver.util.Choice time) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, name));
        fields.addElement(ByteStringReader.encode(1, price.id));
        fields.addElement(ByteStringReader.encode(2, time.id));
        send(new DataPacket(PacketTypes.AUCTION_BID, fields));
    }

    /** The client's sign result: 100 signed, 0 not signed. */
    public void sendClientSign(String clientId, int state) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, clientId == null ? "" : clientId));
        fields.addElement(ByteStringReader.encode(1, state));
        send(new DataPacket(PacketTypes.CLIENT_SIGN, fields));
    }

    /** Answers an order offer with the chosen value (a time choice's id, or the offer's priority when closed). */
    public void sendAccept(int value, int code) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, value));
        fields.addElement(ByteStringReader.encode(1, code));
        send(new DataPacket(PacketTypes.ORDER_OFFER_ANSWER, fields));
    }

    /** Tells the server that the driver finished the order. */
    public void completeOrder() {
        send(new DataPacket(PacketTypes.COMPLETE_ORDER, new Vector()));
    }

    /** Asks for all the driver's stats; the answer comes as message 44. */
    public void refresh() {
        refresh(0);
    }

    /** Asks for the driver's stats (what: 0 all, 40 the rating); the answer comes as message 44. */
    public void refresh(int what) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, what));
        send(new DataPacket(PacketTypes.DRIVER_STATS, fields));
    }

    /**
     * Sends a filled input form: items are ready field blocks. A persistent form that finds no
     * connection is kept and sent after the next login.
     */
    public void sendRequest(short requestType, Vector items, boolean persistent) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, requestType));
        fields.addElement(ByteStringReader.encode(1, (byte) (persistent ? 1 : 0)));
        fields.addAll(items);
        DataPacket packet = new DataPacket(PacketTypes.INPUT_QUERY, fields);
        if (!send(packet) && persistent) {
            synchronized (pendingRequests) {
                pendingRequests.addElement(packet);
            }
        }
    }

    void sendPendingRequests() {
        Vector list;
        synchronized (pendingRequests) {
            list = new Vector(pendingRequests);
            pendingRequests.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            DataPacket packet = (DataPacket) list.elementAt(i);
            if (!send(packet)) {
                synchronized (pendingRequests) {
                    pendingRequests.addElement(packet);
                }
            }
        }
    }

    void onDriverStatsPacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        final Object[] values = new Object[6];
        new ru.calbeto.core.protocol.IncomingPacket(frame.fields) {
            @Override
            protected void parseField(int kind, byte[] data) {
                switch (kind) {
                    case 1:
                    case 3:
                        values[kind] = Boolean.valueOf(ByteStringReader.readBoolean(data));
                        break;
                    case 2:
                        values[kind] = Double.valueOf(ByteStringReader.readDouble(data));
                        break;
                    case 0:
                    case 4:
                    case 5:
                        values[kind] = ByteStringReader.readString(data);
                        break;
                }
            }
        };
        postMessage(new Message2(44, new ru.calbeto.taxi.driver.app.DriverStatsUpdate(
                values[0] == null ? "" : (String) values[0],
                Boolean.TRUE.equals(values[1]),
                values[2] == null ? 0 : ((Double) values[2]).doubleValue(),
                Boolean.TRUE.equals(values[3]),
                values[4] == null ? "" : (String) values[4],
                values[5] == null ? "" : (String) values[5])));
    }

    // --- views (lead) ---

    ru.calbeto.taxi.driver.states.ServiceState state;

    /** Command results received from the server, by "listId:key". */
    final java.util.Hashtable commandResults = new java.util.Hashtable();

    /** The driver's state on the server; null before the first state packet. */
    public ru.calbeto.taxi.driver.states.ServiceState getState() {
        return state;
    }

    /** The field blocks of a frame, in order. */
    static Vector blocksOf(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        final Vector blocks = new Vector();
        new ru.calbeto.core.protocol.IncomingPacket(frame.fields) {
            @Override
            protected void parseField(int kind, byte[] data) {
                blocks.addElement(data);
            }
        };
        return blocks;
    }

    static int tagOf(byte[] block) {
        return ((block[0] & 0xff) << 8) | (block[1] & 0xff);
    }

    /** A screen kind's class: 1 address editor, 2 form, 4 input list, 5 dialog, 6 item, 12 panel. */
    static ru.calbeto.taxi.driver.ui.AppView createView(int kind) {
        switch (kind) {
            case 1:
                return new ru.calbeto.taxi.driver.ui.AddressEditor();
            case 2:
                return new ru.calbeto.taxi.driver.ui.FormView();
            case 4:
                return new ru.calbeto.taxi.driver.ui.ListView2();
            case 6:
                return new ru.calbeto.taxi.driver.ui.ItemView();
            case 12:
                return new ru.calbeto.taxi.driver.ui.PanelView();
            default:
                ru.calbeto.taxi.driver.ui.AppView view = new ru.calbeto.taxi.driver.ui.AppView();
                view.type = kind;
                return view;
        }
    }

    /** A command "id|param|title". */
    static ru.calbeto.taxi.driver.ui.Command parseCommand(byte[] block) {
        String[] parts = ByteStringReader.readString(block).split("\\|", 3);
        return new ru.calbeto.taxi.driver.ui.Command(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2], 0);
    }

    /**
     * A screen from the server: registered under its view id and opened with message 13, or 37
     * for a state view.
     */
    void onViewPacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        Vector blocks = blocksOf(frame);
        int kind = 0;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            if (tagOf(block) == 1)
                kind = ByteStringReader.readInt(block);
        }
        ru.calbeto.taxi.driver.ui.AppView view = kind == 5
                ? new ru.calbeto.taxi.driver.ui.DialogView("", new Vector(), (short) 0, 0, (short) 0, 0)
                : createView(kind);
        boolean stateView = false;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            switch (tagOf(block)) {
                case 0:
                    view.viewId = ByteStringReader.readInt(block);
                    view.id = view.viewId;
                    break;
                case 2:
                    view.title = ByteStringReader.readString(block);
                    break;
                case 3:
                    view.name = ByteStringReader.readString(block);
                    break;
                case 4:
                    view.screenType = ByteStringReader.readInt(block);
                    break;
                case 5:
                    view.listMode = ByteStringReader.readByte(block) == 1;
                    break;
                case 6:
                    view.defaultCommand = ByteStringReader.readInt(block);
                    break;
                case 7:
                    view.commands.addElement(parseCommand(block));
                    break;
                case 8: {
                    String[] parts = ByteStringReader.readString(block).split("\\|", 2);
                    view.items.addElement(view.listMode
                            ? new ru.calbeto.taxi.driver.ui.SimpleListItem(parts[0], parts[1])
                            : new ru.calbeto.taxi.driver.ui.ListItem(parts[0], parts[1]));
                    break;
                }
                case 9:
                    view.firstListId = ByteStringReader.readShort(block);
                    break;
                case 10:
                    view.firstListParam = ByteStringReader.readInt(block);
                    break;
                case 11:
                    view.secondListId = ByteStringReader.readShort(block);
                    break;
                case 12:
                    view.secondListParam = ByteStringReader.readInt(block);
                    break;
                case 13: {
                    ru.calbeto.taxi.driver.ui.Command command = parseCommand(block);
                    view.itemCommands.addElement(command);
                    ru.calbeto.taxi.driver.util.CommandCodes.addListCode(command.id);
                    break;
                }
                case 14:
                    view.finishCommands.addElement(Integer.valueOf(ByteStringReader.readInt(block)));
                    break;
                case 15:
                    stateView = ByteStringReader.readByte(block) == 1;
                    break;
            }
        }
        synchronized (screens) {
            screens.put(Long.valueOf(view.viewId), view);
        }
        postMessage(new Message2(stateView ? 37 : 13, view));
    }

    /** The server closed a screen: it is forgotten and its activity closes (message 16). */
    void onViewClosePacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        Vector blocks = blocksOf(frame);
        long viewId = ByteStringReader.readInt((byte[]) blocks.elementAt(0));
        ru.calbeto.taxi.driver.ui.ScreenState screen;
        synchronized (screens) {
            screen = (ru.calbeto.taxi.driver.ui.ScreenState) screens.remove(Long.valueOf(viewId));
        }
        if (screen != null)
            screen.close();
        postMessage(new Message2(16, Long.valueOf(viewId)));
    }

    /** A list reply, posted as message 19 (ChoiceGroup) and kept in EventCounters. */
    void onListReplyPacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        Vector blocks = blocksOf(frame);
        int listId = 0;
        Vector results = new Vector();
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            if (tagOf(block) == 0) {
                listId = ByteStringReader.readInt(block);
            } else if (tagOf(block) == 1) {
                String[] parts = ByteStringReader.readString(block).split("\\|", 3);
                results.addElement(new ru.calbeto.taxi.driver.data.CommandResult(listId, parts[0], parts[1],
                        parts.length > 2 ? Integer.parseInt(parts[2]) : 0));
            }
        }
        ru.calbeto.taxi.driver.data.ChoiceGroup group = new ru.calbeto.taxi.driver.data.ChoiceGroup(listId, results);
        ru.calbeto.taxi.driver.stats.EventCounters.getInstance().put(group);
        postMessage(new Message2(19, group));
    }

    /** A command reply: kept for requestCommand and posted as message 20. */
    void onCommandReplyPacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        Vector blocks = blocksOf(frame);
        int listId = 0;
        int param = 0;
        String key = "";
        String text = "";
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            switch (tagOf(block)) {
                case 0:
                    listId = ByteStringReader.readInt(block);
                    break;
                case 1:
                    key = ByteStringReader.readString(block);
                    break;
                case 2:
                    text = ByteStringReader.readString(block);
                    break;
                case 3:
                    param = ByteStringReader.readInt(block);
                    break;
            }
        }
        ru.calbeto.taxi.driver.data.CommandResult result = new ru.calbeto.taxi.driver.data.CommandResult(listId, key, text, param);
        commandResults.put(listId + ":" + key, result);
        postMessage(new Message2(20, result));
    }

    /** The driver's state; an order ident makes it an OrderState and is kept in AppState. */
    void onStatePacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        Vector blocks = blocksOf(frame);
        int code = 0;
        String orderIdent = null;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            if (tagOf(block) == 0)
                code = ByteStringReader.readInt(block);
            else if (tagOf(block) == 1)
                orderIdent = ByteStringReader.readString(block);
        }
        if (orderIdent != null) {
            ru.calbeto.taxi.driver.app.state.AppState.getInstance().setOrderIdent(orderIdent);
            state = new ru.calbeto.taxi.driver.states.OrderState(code, orderIdent);
        } else {
            state = new ru.calbeto.taxi.driver.states.ServiceState(code);
        }
    }

    /** A button or menu command of a screen. */
    public void dispatchRequest(int commandCode, int operationId) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, commandCode));
        fields.addElement(ByteStringReader.encode(1, operationId));
        send(new DataPacket(PacketTypes.COMMAND, fields));
    }

    static void addIds(Vector fields, int tag, String[] ids) {
        for (int i = 0; ids != null && i < ids.length; i++)
            fields.addElement(ByteStringReader.encode(tag, ids[i]));
    }

    /** A list command on the selected rows (PermissionListener.onPermissionsGranted). */
    public void requestPermissions(String[] selection, int commandId, int operationId) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, commandId));
        fields.addElement(ByteStringReader.encode(1, operationId));
        addIds(fields, 2, selection);
        send(new DataPacket(PacketTypes.SELECTION, fields));
    }

    /** A row's own command (PermissionListener.onPermissionsDenied): screen type, then command. */
    public void deliverPermissionsDenied(String[] ids, int screenType, int command) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, screenType));
        fields.addElement(ByteStringReader.encode(1, command));
        addIds(fields, 2, ids);
        send(new DataPacket(PacketTypes.ITEM_COMMAND, fields));
    }

    /** Asks for a list; the reply comes as message 19 with this id. */
    public void sendCommand(short listId, int param, boolean restricted) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, (int) listId));
        fields.addElement(ByteStringReader.encode(1, param));
        fields.addElement(ByteStringReader.encode(2, (byte) (restricted ? 1 : 0)));
        send(new DataPacket(PacketTypes.LIST_REQUEST, fields));
    }

    /**
     * The result already received for this list and key, or null while it is pending: then it
     * is asked for (unless force is false and it was asked before) and comes as message 20.
     */
    public ru.calbeto.taxi.driver.data.CommandResult requestCommand(short listId, String key, int operationId, boolean force) {
        ru.calbeto.taxi.driver.data.CommandResult result =
                (ru.calbeto.taxi.driver.data.CommandResult) commandResults.get(listId + ":" + key);
        if (result != null && !force)
            return result;
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, (int) listId));
        fields.addElement(ByteStringReader.encode(1, key == null ? "" : key));
        fields.addElement(ByteStringReader.encode(2, operationId));
        fields.addElement(ByteStringReader.encode(3, (byte) (force ? 1 : 0)));
        send(new DataPacket(PacketTypes.COMMAND_REQUEST, fields));
        return null;
    }

    /** Forgets the screen and tells the server it was closed; null does nothing. */
    public void removeView(ru.calbeto.taxi.driver.ui.AppView view) {
        if (view == null)
            return;
        synchronized (screens) {
            screens.remove(Long.valueOf(view.viewId));
        }
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, view.viewId));
        send(new DataPacket(PacketTypes.VIEW_CLOSED, fields));
    }

    /** Asks the server to send this screen's content again. */
    public void loadView(int viewId) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, viewId));
        send(new DataPacket(PacketTypes.LOAD_VIEW, fields));
    }

    // --- issue 7 ---

    /** A choice "id|label". */
    static ru.calbeto.taxi.driver.util.Choice parseChoice(byte[] block) {
        String[] parts = ByteStringReader.readString(block).split("\\|", 2);
        return new ru.calbeto.taxi.driver.util.Choice(Integer.parseInt(parts[0]), parts[1]);
    }

    /**
     * An order offer, an auction to confirm or a client sign request: shown as a popup (message
     * 66 with its menu entry); the countdown of an offer runs until answered or stopped.
     */
    void onOrderPacket(Frame frame) throws ru.calbeto.core.protocol.PacketException {
        Vector blocks = blocksOf(frame);
        String[] texts = new String[2];
        int[] numbers = new int[8];
        Vector choices = new Vector();
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            int tag = tagOf(block);
            if (tag < 2)
                texts[tag] = ByteStringReader.readString(block);
            else if (frame.packetType == PacketTypes.ORDER_OFFER ? tag == 3 : (tag == 2 || tag == 3))
                choices.addElement(parseChoice(block));
            else if (tag < numbers.length)
                numbers[tag] = ByteStringReader.readInt(block);
        }
        ru.calbeto.taxi.driver.menu.MenuItem2 entry;
        if (frame.packetType == PacketTypes.ORDER_OFFER) {
            countdownRunning = numbers[2] > 0;
            entry = new ru.calbeto.taxi.driver.menu.OrderMenuItem(new ru.calbeto.taxi.driver.menu.model.ListSelection(
                    texts[0], texts[1], numbers[2], choices, Integer.valueOf(numbers[4]), numbers[5], numbers[6], numbers[7]));
        } else if (frame.packetType == PacketTypes.AUCTION_CONFIRM) {
            entry = new ru.calbeto.taxi.driver.menu.TimerMenuItem(new ru.calbeto.taxi.driver.menu.model.TimedEntry(
                    texts[0], texts[1], (ru.calbeto.taxi.driver.util.Choice) choices.elementAt(0),
                    (ru.calbeto.taxi.driver.util.Choice) choices.elementAt(1), numbers[4], numbers[5], numbers[6], numbers[7]));
        } else {
            entry = new ru.calbeto.taxi.driver.menu.TextMenuItem(texts[0]);
        }
        postMessage(new Message2(66, entry));
    }
}
