/*
 * Runs the driver app's link to the dispatch server and its message bus. Frames read on the
 * connection thread come to onPacket, which decodes each by packet type into screen models, lists,
 * command results, offers and stats, keeps them in the screens and commandResults tables or
 * EventCounters, and posts numbered Message2 objects to the registered Handlers, which run them on
 * their own threads. Outgoing calls build tagged field Vectors and queue them through send;
 * persistent forms and zone requests wait in pendingRequests for the next accepted login. Location
 * fixes also drive the taxometer, which prices the running trip under the tripInfo lock by the
 * last tariff packet.
 */
package ru.calbeto.taxi.driver.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.Frame;
import ru.calbeto.core.protocol.IncomingPacket;
import ru.calbeto.core.protocol.PacketException;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.gps.LocationUpdateListener;
import ru.calbeto.monitor.message.FriendsList;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReferralTexts;
import ru.calbeto.monitor.message.RouteData;
import ru.calbeto.monitor.message.TimedText;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.SeviceDeskActivity;
import ru.calbeto.taxi.driver.activity.SeviceDeskMessagesActivity;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.DriverStatsUpdate;
import ru.calbeto.taxi.driver.app.PhotoResult;
import ru.calbeto.taxi.driver.app.state.AppState;
import ru.calbeto.taxi.driver.app.tariff.FixedMarkup;
import ru.calbeto.taxi.driver.app.taxometer.Pricing;
import ru.calbeto.taxi.driver.app.taxometer.TariffInterval;
import ru.calbeto.taxi.driver.app.taxometer.TripInfo;
import ru.calbeto.taxi.driver.data.ChoiceGroup;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.menu.BaseMenuItem;
import ru.calbeto.taxi.driver.menu.OrderMenuItem;
import ru.calbeto.taxi.driver.menu.TextMenuItem;
import ru.calbeto.taxi.driver.menu.TimerMenuItem;
import ru.calbeto.taxi.driver.menu.model.DualListSelection;
import ru.calbeto.taxi.driver.menu.model.ListSelection;
import ru.calbeto.taxi.driver.menu.model.TimedEntry;
import ru.calbeto.taxi.driver.model.RegistrationController;
import ru.calbeto.taxi.driver.net.PhotoUrls;
import ru.calbeto.taxi.driver.net.request.FileRequest;
import ru.calbeto.taxi.driver.packet.AuthPacket;
import ru.calbeto.taxi.driver.packet.PacketDecoder;
import ru.calbeto.taxi.driver.protocol.model.ZoneCounter;
import ru.calbeto.taxi.driver.states.OrderState;
import ru.calbeto.taxi.driver.states.ServiceState;
import ru.calbeto.taxi.driver.stats.EventCounters;
import ru.calbeto.taxi.driver.task.Notification;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.AddressEditor;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.AuctionItem;
import ru.calbeto.taxi.driver.ui.BooleanItem;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.CommandData;
import ru.calbeto.taxi.driver.ui.DialogView;
import ru.calbeto.taxi.driver.ui.DriverInfoView;
import ru.calbeto.taxi.driver.ui.FieldUpdate;
import ru.calbeto.taxi.driver.ui.FormView;
import ru.calbeto.taxi.driver.ui.HeaderListItem;
import ru.calbeto.taxi.driver.ui.InputItem;
import ru.calbeto.taxi.driver.ui.InputQueryView;
import ru.calbeto.taxi.driver.ui.ItemView;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ListOption;
import ru.calbeto.taxi.driver.ui.NumberItem;
import ru.calbeto.taxi.driver.ui.OrderHostActivity;
import ru.calbeto.taxi.driver.ui.OrderRecord;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.ui.RangeItem;
import ru.calbeto.taxi.driver.ui.ScreenState;
import ru.calbeto.taxi.driver.ui.SelectionItem;
import ru.calbeto.taxi.driver.ui.SimpleListItem;
import ru.calbeto.taxi.driver.ui.TaxometerView;
import ru.calbeto.taxi.driver.ui.pricing.PricingCaptionItem;
import ru.calbeto.taxi.driver.ui.pricing.PricingNoteItem;
import ru.calbeto.taxi.driver.ui.pricing.PricingValueItem;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.Choice;
import ru.calbeto.taxi.driver.util.CommandCodes;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.MoneyUtils;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.taxi.driver.util.Version;
import ru.calbeto.utils.geo.GeoPoint;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.ids.RequestCallback;
import ru.calbeto.utils.ids.RequestManager;

/**
 * The engine: a process-wide singleton built on the application context. It posts every Message2
 * to the registered activity handlers (as android.os.Message.obj) and keeps the connection to the
 * dispatch server. Creating it opens nothing; TaxiService starts the connection.
 */
public class ServiceManager implements LocationUpdateListener {
    /**
     * Created lazily by getInstance on the application context and kept for the life of the
     * process.
     */
    static ServiceManager instance;

    final Context context;

    /**
     * Every registered Handler; its monitor also guards screenHandlers and stateWindows, which
     * hold subsets of it.
     */
    final Vector handlers = new Vector();

    /** Server screens' handlers (addHandler): the screens the server pushes are not theirs to open. */
    final Vector screenHandlers = new Vector();

    /** Open floating windows of state views (setHandlerPaused); the last one gets the state views. */
    final Vector stateWindows = new Vector();

    /**
     * Replaced by connect and cleared by close; readers copy it to a local first, since it can
     * change on another thread between a null check and a call.
     */
    ServerConnection connection;

    /**
     * Bumped before each auth packet is built, so the first login carries 1, the next 2, and so
     * on, including re-logins after a new push token.
     */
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
     * Hands the message to the registered handlers; callable from any thread. A screen the server
     * pushes (13, or 37 a state view) is opened by the main screen (the handlers added with
     * register), not by the server screens over it, so that it opens once; while a state view's
     * floating window is open, the state views go to that window alone, which shows them.
     */
    public void postMessage(Message2 message) {
        // The list is cloned under the lock and the handlers are called outside it, so a handler
        // that registers or leaves during delivery can't upset the loop.
        Vector list;
        synchronized (handlers) {
            list = (Vector) handlers.clone();
            // With floating windows A then B open, a state view (37) goes only to B; with none
            // open, 13 and 37 skip the server screens and reach the other handlers. Every other
            // message goes to every handler.
            if (message.type == 37 && !stateWindows.isEmpty()) {
                list.clear();
                list.add(stateWindows.lastElement());
            } else if (message.type == 13 || message.type == 37)
                list.removeAll(screenHandlers);
        }
        for (int i = 0; i < list.size(); i++) {
            Handler handler = (Handler) list.elementAt(i);
            // what is 0 for all messages; the Message2 rides in obj and is handled later on the
            // handler's own looper thread, in the order posted.
            handler.sendMessage(handler.obtainMessage(0, message));
        }
    }

    public void post(Message2 message) {
        postMessage(message);
    }

    public void register(Handler handler) {
        // Goes through the two-argument form, so a handler registered twice stays listed once and
        // loses any server-screen or floating-window role it had.
        register(handler, true);
    }

    /** A server screen's handler (ActivityCustomizing): it gets every message but the pushed screens. */
    public void addHandler(Handler handler) {
        synchronized (handlers) {
            // register clears screenHandlers first, so it must run before the add; the monitor is
            // re-entrant, so register's nested lock doesn't block.
            register(handler, true);
            screenHandlers.add(handler);
        }
    }

    /**
     * A state view's floating window (ActivityCustomizing_ForStateView): a server screen that,
     * when paused is true, pauses the main screen's state views: they go to the window until it
     * closes.
     */
    public void setHandlerPaused(Handler handler, boolean paused) {
        synchronized (handlers) {
            // addHandler resets the handler's roles, so calling this again with paused false ends
            // an earlier pause while keeping it as a server screen.
            addHandler(handler);
            if (paused)
                stateWindows.add(handler);
        }
    }

    /**
     * True adds the handler (once); false removes it, which also ends a floating window's pause.
     */
    public void register(Handler handler, boolean add) {
        synchronized (handlers) {
            // Removing from all three lists first means no handler is ever listed twice in any of
            // them.
            handlers.remove(handler);
            screenHandlers.remove(handler);
            stateWindows.remove(handler);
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
        // The old connection is closed first, so at most one connection thread runs; its closed
        // flag stops it even in the middle of a read.
        close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ServerConfig.serverAddress = prefs.getString("server_address", context.getString(R.string.default_server_address));
        // A port setting that isn't a number throws NumberFormatException here, after the old
        // connection was closed and before a new one starts.
        ServerConfig.serverPort = Integer.parseInt(prefs.getString("server_port", context.getString(R.string.default_server_port)));
        ServerConfig.serviceDeskHost = prefs.getString("service_desk_host", context.getString(R.string.default_service_desk_host));
        // ServerConfig's static fields are set before the thread starts, so the rest of the app
        // reads the address in use.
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
        // Connected means logged in: loggedIn turns true only after the server accepted a login,
        // not when the socket opens.
        return current != null && current.loggedIn;
    }

    /**
     * Queues a packet on the server connection; false when there is no connection.
     */
    public boolean send(DataPacket packet) {
        ServerConnection current = connection;
        // False both with no connection and when it has no open stream; a true result means only
        // that the packet was queued.
        return current != null && current.send(packet);
    }

    /**
     * Builds the login packet from the stored credentials; null when none are stored.
     */
    AuthPacket createAuthPacket() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String login = prefs.getString("login", null);
        String password = prefs.getString("password", null);
        // Both a login and a password must be stored; an empty string still counts as stored.
        if (login == null || password == null) {
            return null;
        }
        ServerConfig.setCredentials(password, login);
        // Stays -1 when the package info can't be read; the version parts in ServerConfig then
        // keep their old value.
        int appVersion = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionCode;
            ServerConfig.versionParts = new Version(info.versionName).parts;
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
        // Each case decodes on the connection thread; a parse exception from any handler leaves
        // onPacket and reaches ServerConnection.run's catch, which drops the socket, posts 25 and
        // reconnects. Unknown packet types are ignored.
        switch (frame.packetType) {
            case PacketTypes.CONFIG: {
                PacketDecoder decoder = new PacketDecoder(frame.fields);
                // A nonzero code is a refusal: the server's text goes out as message 8, and false
                // makes the connection stop for good.
                if (decoder.getCode() != 0) {
                    postMessage(new Message2(8, decoder.getText()));
                    return false;
                }
                // Order matters: the server parameters are in place before screens see 3 and 27,
                // and pending forms and the stats request go out once the login is accepted.
                // loggedIn is set only after this returns, so isConnected is still false during
                // these calls.
                ServerConfig.getInstance().applyServerParams(context, decoder.getFields());
                postMessage(new Message2(3));
                postMessage(new Message2(27));
                sendPendingRequests();
                requestDriverStats();
                break;
            }
            case PacketTypes.REFERRAL_TEXTS:
            case PacketTypes.FRIENDS_STATUSES:
                onReferralPacket(frame);
                break;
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
            case PacketTypes.ORDER_OFFER:
            case PacketTypes.AUCTION_CONFIRM:
            case PacketTypes.CLIENT_SIGN_REQUEST:
                onOrderPacket(frame);
                break;
            case PacketTypes.DRIVER_STATS:
                onDriverStatsPacket(frame);
                break;
            case PacketTypes.ZONES:
                onZonesPacket(frame);
                break;
            case PacketTypes.ZONE_COUNTERS:
                onZoneCountersPacket(frame);
                break;
            case PacketTypes.TEXT_MESSAGE:
                onTextMessagePacket(frame);
                break;
            case PacketTypes.VIEW_UPDATE:
                onViewUpdatePacket(frame);
                break;
            case PacketTypes.VIEW_TEXT:
                onViewTextPacket(frame);
                break;
            case PacketTypes.FIELD_UPDATE:
                onFieldUpdatePacket(frame);
                break;
            case PacketTypes.SERVER_MESSAGE:
                onServerMessagePacket(frame);
                break;
            case PacketTypes.SERVICE_DESK:
                onServiceDeskPacket(frame);
                break;
            case PacketTypes.NEWS:
                onNewsPacket(frame);
                break;
            case PacketTypes.PHOTO_RESULT:
                onPhotoResultPacket(frame);
                break;
            case PacketTypes.TARIFF:
                onTariffPacket(frame);
                break;
            case PacketTypes.ORDER_SUMMARY:
                onSummaryPacket(frame);
                break;
        }
        return true;
    }

    /**
     * The server gets each reported fix as a coordinates packet.
     */
    @Override
    public void onLocationUpdate(boolean reset, double latitude, double longitude, double speed, long time, int bearing) {
        // Field tags 0-5 hold latitude, longitude, speed, time, bearing and the reset flag as one
        // byte, 1 for a reset.
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, latitude));
        fields.addElement(ByteStringReader.encode(1, longitude));
        fields.addElement(ByteStringReader.encode(2, speed));
        fields.addElement(ByteStringReader.encode(3, time));
        fields.addElement(ByteStringReader.encode(4, bearing));
        fields.addElement(ByteStringReader.encode(5, (byte) (reset ? 1 : 0)));
        send(new DataPacket(PacketTypes.COORDINATES, fields));
        // A reset fix is sent to the server but not counted toward the trip.
        if (!reset)
            onTripFix(latitude, longitude, time);
    }

    /**
     * A new push token is passed on by logging in again with it.
     */
    public void onDeviceTokenChanged(String oldToken, String newToken) {
        ServerConnection current = connection;
        // Only a real change to a non-null token re-sends the auth packet, on the socket already
        // open; with no connection nothing happens.
        if (current != null && newToken != null && !newToken.equals(oldToken)) {
            current.login();
        }
    }

    Notification notification;

    /**
     * The referral programme's texts; created on first use, not ready until the server's texts came.
     */
    public synchronized Notification getNotification() {
        // Synchronized so that all callers share one Notification.
        if (notification == null) {
            notification = new Notification();
        }
        return notification;
    }

    /**
     * Forgets the referral texts (command 162, before the referral screen opens), so that the screen
     * asks the server for fresh ones. The server connection stays.
     */
    public synchronized void clearNotification() {
        notification = null;
    }

    /**
     * Asks the server for the friends' statuses of the referral programme
     * (task.Notification.requestFriendsStatuses); the answer is posted as message 63, FriendsList.
     * The engine's own start and stop are connect() and close().
     */
    public void requestFriendsStatuses() {
        send(new DataPacket(PacketTypes.FRIENDS_STATUSES, new Vector()));
    }

    /**
     * Asks the server for the referral texts (task.Notification.requestTexts); the answer is posted
     * as message 62, ReferralTexts, or as 65 with the server's text when the programme is closed.
     */
    public void requestReferralTexts() {
        send(new DataPacket(PacketTypes.REFERRAL_TEXTS, new Vector()));
    }

    void onReferralPacket(Frame frame) throws PacketException {
        // Kinds 0-5 fill these slots and larger kinds are dropped; a kind not sent stays null.
        final String[] texts = new String[6];
        // The anonymous IncomingPacket is built only for the parseField calls it makes on the
        // frame's fields; the object itself is dropped.
        new IncomingPacket(frame.fields) {
            @Override
            protected void parseField(int kind, byte[] data) {
                if (kind < texts.length) {
                    texts[kind] = ByteStringReader.readString(data);
                }
            }
        };
        // Friends' statuses use slot 0 alone; for texts, a slot 5 value means the programme is
        // closed and replaces the five texts, which may otherwise include nulls.
        if (frame.packetType == PacketTypes.FRIENDS_STATUSES) {
            postMessage(new FriendsList(texts[0]));
        } else if (texts[5] != null) {
            postMessage(new Message2(65, texts[5]));
        } else {
            postMessage(new ReferralTexts(texts[0], texts[1], texts[2], texts[3], texts[4]));
        }
    }

    RegistrationController registrationController;

    /**
     * The self-registration session of ActivityRegister, created on first use and kept for the
     * life of the engine (ActivityRegister deactivates it when it closes).
     */
    public synchronized RegistrationController getRegistrationController() {
        if (registrationController == null) {
            registrationController = new RegistrationController();
        }
        return registrationController;
    }

    /**
     * The shot of the photo inspection (command 156): when taken, the file at
     * FileUtils.lastSnapshotPath is uploaded to driverapi/photoinspection_photo (inspection =
     * requestId, snapshot 0); the result goes to callback. A cancelled or missing shot uploads nothing.
     */
    public void processCameraShot(boolean ok, long requestId, RequestCallback callback) {
        // A null lastSnapshotPath, a cancelled shot or a missing file enqueues nothing and leaves
        // callback uncalled.
        File file = FileUtils.lastSnapshotPath == null ? null
                : new File(FileUtils.lastSnapshotPath);
        if (ok && file != null && file.exists())
            RequestManager.enqueue(new FileRequest(requestId,
                    PhotoUrls.photoInspectionUrl(requestId, 0), callback, file));
    }

    /**
     * The photos with comments of command 157 (ActivityImageWithComments): each entry's "image" (a
     * Bitmap) is uploaded as JPEG to driverapi/photoinspection_photo (inspection = requestId,
     * snapshot = its index) with its "comment" as the parameter comment; each result goes to callback.
     */
    public void uploadPhotosWithComments(ArrayList<Map<String, Object>> items, long requestId,
                                 RequestCallback callback) {
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> item = items.get(i);
            Object comment = item.get("comment");
            // One cache file per request and index: request 12, item 0 gives photo_12_0.jpg, so
            // sending the same request again overwrites it.
            File file = new File(context.getCacheDir(), "photo_" + requestId + "_" + i + ".jpg");
            // An item whose bitmap can't be saved is skipped without a call to callback; the
            // others keep their index, so snapshot numbers can have gaps.
            if (!CameraLauncher.saveBitmap((Bitmap) item.get("image"), file.getAbsolutePath(), false))
                continue;
            // A null comment is sent as empty; Uri.encode escapes spaces and ampersands, so the
            // comment can't split the query.
            String url = PhotoUrls.photoInspectionUrl(requestId, i) + "&comment="
                    + Uri.encode(comment == null ? "" : comment.toString());
            RequestManager.enqueue(new FileRequest(requestId, url, callback, file));
        }
    }

    /** True between startTaxometer and stopTaxometer. */
    volatile boolean taxometerRunning;

    /** The running trip the taxometer shows. */
    TripInfo tripInfo = new TripInfo();

    /** The running trip; never null. */
    public TripInfo getTripInfo() {
        // The same object is the lock that onTripFix, finishTrip and onTariffPacket hold while
        // they change the trip's fields.
        return tripInfo;
    }

    /** How the zone grid draws its counts: 0 plain, else coloured by the zone's trend. */
    int cellStyle = 1;

    public int getCellStyle() {
        return cellStyle;
    }

    /**
     * The order offer was answered or its time ran out. The countdown is the offer screen's own bar,
     * so the engine has nothing to end, and nothing is sent: the answer, if any, goes in its own
     * packet.
     */
    public void stopCountdown() {
    }

    /**
     * Sends the driver's text to the dispatcher (standard messages screen, command 37).
     */
    public void sendMessage(String text) {
        Vector fields = new Vector();
        // Field 0 holds the text; whether it was queued isn't reported to the caller.
        fields.addElement(ByteStringReader.encode(0, text));
        send(new DataPacket(PacketTypes.DRIVER_MESSAGE, fields));
    }

    /**
     * Takes the named offered orders with the chosen value (the time choice's id) at the offer's
     * priority.
     */
    public void acceptOrders(String[] names, int value, int priority) {
        // Field 0 is the value and 1 the priority; each name adds its own field with tag 2, so an
        // empty array sends just the first two.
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
        // The flag changes before the packet is built, so onTripFix stops or starts counting at
        // once, even when no connection takes the packet.
        taxometerRunning = running;
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, (byte) (running ? 1 : 0)));
        // Field 1 is the local wall-clock time of the change in milliseconds.
        fields.addElement(ByteStringReader.encode(1, System.currentTimeMillis()));
        send(new DataPacket(PacketTypes.TAXOMETER, fields));
        postMessage(new Message2(31));
    }

    /**
     * The screens the server asked to show, and dialogs built on the terminal, by view id
     * (ScreenState.getViewId(), the "id_view" extra of ActivityCustomizing).
     */
    final Hashtable screens = new Hashtable();

    /** View ids of locally built dialogs count down from -2 (-1 means "no view" to ActivityCustomizing). */
    int lastLocalViewId = -1;

    /** Persistent input forms that found no connection; sent again after the next login. */
    final Vector pendingRequests = new Vector();

    /** The screen with this view id; null if unknown. */
    public ScreenState getScreen(long viewId) {
        // Keys are Long, so an int id must be widened and boxed as here to match what the put
        // calls stored.
        return (ScreenState) screens.get(Long.valueOf(viewId));
    }

    /**
     * Registers a dialog built on the terminal under a new local view id and opens it: message 13
     * makes the showing fragment start ActivityCustomizing for it.
     */
    public void showDialog(DialogView dialog) {
        synchronized (screens) {
            // Pre-decrement under the screens lock: the first local dialog gets -2, the next -3,
            // from the counter onSummaryPacket also uses, so local ids never clash with each
            // other.
            dialog.viewId = --lastLocalViewId;
            screens.put(Long.valueOf(dialog.viewId), dialog);
        }
        // Posted after the lock is released; as a 13 it skips server-screen handlers.
        postMessage(new Message2(13, dialog));
    }

    /** Confirms (the auction's code) or declines (its level) a timed auction. */
    public void sendAuction(int codeOrLevel, int kind) {
        Vector fields = new Vector();
        // Field 0 carries the code or the level and field 1 the kind, both as ints.
        fields.addElement(ByteStringReader.encode(0, codeOrLevel));
        fields.addElement(ByteStringReader.encode(1, kind));
        send(new DataPacket(PacketTypes.AUCTION_ANSWER, fields));
    }

    /** Bids in the named auction with the chosen price and time. */
    public void sendBid(String name, Choice price, Choice time) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, name));
        // Both choices must be non-null; only their ids are sent, not the labels.
        fields.addElement(ByteStringReader.encode(1, price.id));
        fields.addElement(ByteStringReader.encode(2, time.id));
        send(new DataPacket(PacketTypes.AUCTION_BID, fields));
    }

    /** The client's sign result: 100 signed, 0 not signed. */
    public void sendClientSign(String clientId, int state) {
        Vector fields = new Vector();
        // A null client id is sent as an empty string.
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

    /** Tells the server that the driver finished the order, with the trip's totals. */
    public void completeOrder() {
        // finishTrip stops the taxometer and resets the trip before the send, whether or not the
        // packet finds a connection.
        send(new DataPacket(PacketTypes.COMPLETE_ORDER, finishTrip()));
    }

    /** Asks for all the driver's stats; the answer comes as message 44. */
    public void requestDriverStats() {
        requestDriverStats(0);
    }

    /** Asks for the driver's stats (what: 0 all, 40 the rating); the answer comes as message 44. */
    public void requestDriverStats(int what) {
        Vector fields = new Vector();
        // Field 0 is the what code; the answer is handled by onDriverStatsPacket.
        fields.addElement(ByteStringReader.encode(0, what));
        send(new DataPacket(PacketTypes.DRIVER_STATS, fields));
    }

    /**
     * Sends a filled input form: items are ready field blocks. A persistent form that finds no
     * connection is kept and sent after the next login.
     */
    public void sendRequest(short requestType, Vector items, boolean persistent) {
        Vector fields = new Vector();
        // Field 0 is the request type and 1 the persistent byte; the item blocks follow as given,
        // unchanged.
        fields.addElement(ByteStringReader.encode(0, requestType));
        fields.addElement(ByteStringReader.encode(1, (byte) (persistent ? 1 : 0)));
        fields.addAll(items);
        DataPacket packet = new DataPacket(PacketTypes.INPUT_QUERY, fields);
        // Only persistent forms are kept; a non-persistent form without a connection is dropped
        // and the caller isn't told.
        if (!send(packet) && persistent) {
            synchronized (pendingRequests) {
                pendingRequests.addElement(packet);
            }
        }
    }

    void sendPendingRequests() {
        Vector list;
        // The queue is copied and emptied under the lock and sent outside it; each packet that
        // fails to queue goes back, so none is lost if the connection drops again.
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

    void onDriverStatsPacket(Frame frame) throws PacketException {
        // Kinds 0-5 fill these slots; kind 6 skips them and sets ServerConfig.refreshInterval at
        // once, and other kinds are dropped.
        final Object[] values = new Object[6];
        new IncomingPacket(frame.fields) {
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
                    case 6:
                        ServerConfig.getInstance().refreshInterval = ByteStringReader.readInt(data);
                        break;
                }
            }
        };
        // Missing fields default to an empty string, false or 0.0, so an empty packet still posts
        // an update.
        DriverStatsUpdate update = new DriverStatsUpdate(
                values[0] == null ? "" : (String) values[0],
                Boolean.TRUE.equals(values[1]),
                values[2] == null ? 0 : ((Double) values[2]).doubleValue(),
                Boolean.TRUE.equals(values[3]),
                values[4] == null ? "" : (String) values[4],
                values[5] == null ? "" : (String) values[5]);
        // the driver-info screen starts from the last stats
        ServerConfig.getInstance().balance = update.balance;
        // When the rating is hidden, the stored rating keeps its last value.
        if (update.ratingVisible)
            ServerConfig.getInstance().rating = update.rating;
        ServerConfig.getInstance().settlements = update.settlements;
        ServerConfig.getInstance().scoreVisible = update.scoreVisible;
        ServerConfig.getInstance().score = update.score;
        postMessage(new Message2(44, update));
    }

    ServiceState state;

    /** Command results received from the server, by "listId:key". */
    final Hashtable commandResults = new Hashtable();

    /** The driver's state on the server; null before the first state packet. */
    public ServiceState getState() {
        // Replaced as a whole by each state packet and read without a lock, so a caller sees
        // either the old or the new object.
        return state;
    }

    /** The field blocks of a frame, in order. */
    static Vector blocksOf(Frame frame) throws PacketException {
        // Each entry is one field's raw bytes, in the order they came; tagOf reads the tag from
        // them.
        final Vector blocks = new Vector();
        new IncomingPacket(frame.fields) {
            @Override
            protected void parseField(int kind, byte[] data) {
                blocks.addElement(data);
            }
        };
        return blocks;
    }

    static int tagOf(byte[] block) {
        // The first two bytes as an unsigned big-endian number: 0x01 0x02 gives 258, 0x00 0x07
        // gives 7. A block shorter than two bytes throws.
        return ((block[0] & 0xff) << 8) | (block[1] & 0xff);
    }

    /** A screen kind's class: 1 address editor, 2 form, 4 input list, 5 dialog, 6 item, 10 taxometer, 11 order, 12 panel, 14 driver info. */
    static AppView createView(int kind) {
        // onViewPacket builds kind 5 itself; any unlisted kind becomes a plain AppView that keeps
        // the kind in type.
        switch (kind) {
            case 1:
                return new AddressEditor();
            case 2:
                return new FormView();
            case 4:
                return new InputQueryView();
            case 6:
                return new ItemView();
            case 10:
                return new TaxometerView();
            case 11:
                return new OrderHostActivity();
            case 12:
                return new PanelView();
            case 14:
                return new DriverInfoView();
            default:
                AppView view = new AppView();
                view.type = kind;
                return view;
        }
    }

    /** A command "id|param|title". */
    static Command parseCommand(byte[] block) {
        // Split into at most three parts, so the title keeps any further bars: "12|0|Go|on" gives
        // id 12, param 0, title "Go|on". Fewer than three parts or a non-numeric id throws.
        String[] parts = ByteStringReader.readString(block).split("\\|", 3);
        return new Command(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2], 0);
    }

    /**
     * A screen from the server: registered under its view id and opened with message 13, or 37
     * for a state view.
     */
    void onViewPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        // A first pass finds the kind (the last tag-1 field wins, 0 if none), so the right class
        // exists before the second pass fills it.
        int kind = 0;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            if (tagOf(block) == 1)
                kind = ByteStringReader.readInt(block);
        }
        // A kind 5 dialog starts empty and takes its title, commands and rows from the fields
        // below like any other view.
        AppView view = kind == 5
                ? new DialogView("", new Vector(), (short) 0, 0, (short) 0, 0)
                : createView(kind);
        boolean stateView = false;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            switch (tagOf(block)) {
                case 0:
                    // The server's view id doubles as the view's id.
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
                    // Fields apply in arrival order, so list mode must come before the rows: each
                    // tag-8 row picks its class from the mode as read so far.
                    view.listMode = ByteStringReader.readByte(block) == 1;
                    break;
                case 6:
                    view.defaultCommand = ByteStringReader.readInt(block);
                    break;
                case 7:
                    view.commands.addElement(parseCommand(block));
                    break;
                case 8: {
                    // A row is "key|text", split once so the text may hold bars; a row without a
                    // bar throws.
                    String[] parts = ByteStringReader.readString(block).split("\\|", 2);
                    view.items.addElement(view.listMode
                            ? new SimpleListItem(parts[0], parts[1])
                            : new ListItem(parts[0], parts[1]));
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
                    Command command = parseCommand(block);
                    view.itemCommands.addElement(command);
                    // Each row command's id is also handed to CommandCodes as a list code.
                    CommandCodes.addListCode(command.id);
                    break;
                }
                case 14:
                    view.finishCommands.addElement(Integer.valueOf(ByteStringReader.readInt(block)));
                    break;
                case 15:
                    stateView = ByteStringReader.readByte(block) == 1;
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 27:
                case 28:
                case 29:
                    addViewContent(view, tagOf(block), ByteStringReader.readString(block));
                    break;
                // Tags 21 and 22 fit only a kind 10 taxometer; on another kind the cast throws
                // ClassCastException, which ends in the connection's reconnect.
                case 21:
                    ((TaxometerView) view).startTaxometerCommandId = ByteStringReader.readInt(block);
                    break;
                case 22:
                    ((TaxometerView) view).stopTaxometerCommandId = ByteStringReader.readInt(block);
                    break;
                case 23:
                case 24:
                case 25:
                case 26:
                case 33:
                    addOrderContent(view, tagOf(block), ByteStringReader.readString(block));
                    break;
                case 30:
                    view.selectedIndex = ByteStringReader.readInt(block);
                    break;
                // Tags 31 and 32 change the row added last, so they must follow their row; with no
                // row yet, lastElement throws NoSuchElementException.
                case 31:
                    ((ListItem) view.items.lastElement()).setPhone(ByteStringReader.readString(block));
                    break;
                case 32:
                    ((ListItem) view.items.lastElement()).setTags(new int[]{ByteStringReader.readInt(block)});
                    break;
            }
        }
        if (view.listMode)
            view.simpleItems = view.items; // check rows go to SimpleListAdapter
        // Taxometer and panel screens get the current tariff when created; later tariffs reach
        // them through onTariffPacket.
        showTariff(view);
        synchronized (screens) {
            // A screen with an id already known replaces the old entry.
            screens.put(Long.valueOf(view.viewId), view);
        }
        if (stateView)
            currentState = view;
        // Registered before posting, so a handler that looks the id up in getScreen finds it.
        postMessage(new Message2(stateView ? 37 : 13, view));
    }

    /** The server closed a screen: it is forgotten and its activity closes (message 16). */
    void onViewClosePacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        // A close packet with no fields means all screens.
        if (blocks.isEmpty()) {
            closeAllViews();
            return;
        }
        // The id is read as an int and widened to the long key.
        long viewId = ByteStringReader.readInt((byte[]) blocks.elementAt(0));
        ScreenState screen;
        synchronized (screens) {
            screen = (ScreenState) screens.remove(Long.valueOf(viewId));
        }
        if (screen != null)
            screen.close();
        // Posted even for an unknown id, so any activity still showing it closes.
        postMessage(new Message2(16, Long.valueOf(viewId)));
    }

    /** A list reply, posted as message 19 (ChoiceGroup) and kept in EventCounters. */
    void onListReplyPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        int listId = 0;
        Vector results = new Vector();
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            // Tag 0 sets the list id for the rows after it; rows before it get 0. A row "a|Text|5"
            // gives key a, text Text, param 5; without a third part param is 0.
            if (tagOf(block) == 0) {
                listId = ByteStringReader.readInt(block);
            } else if (tagOf(block) == 1) {
                String[] parts = ByteStringReader.readString(block).split("\\|", 3);
                results.addElement(new CommandResult(listId, parts[0], parts[1],
                        parts.length > 2 ? Integer.parseInt(parts[2]) : 0));
            }
        }
        ChoiceGroup group = new ChoiceGroup(listId, results);
        // Stored before posting, so a handler that reads EventCounters on message 19 finds the new
        // list.
        EventCounters.getInstance().put(group);
        postMessage(new Message2(19, group));
    }

    /** A command reply: kept for requestCommand and posted as message 20. */
    void onCommandReplyPacket(Frame frame) throws PacketException {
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
        CommandResult result = new CommandResult(listId, key, text, param);
        // A later reply with the same list and key replaces the stored one: list 12, key a is kept
        // as "12:a".
        commandResults.put(listId + ":" + key, result);
        postMessage(new Message2(20, result));
    }

    /** The driver's state; an order ident makes it an OrderState and is kept in AppState. */
    void onStatePacket(Frame frame) throws PacketException {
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
        // Each state packet replaces the previous state; with no tag 1 the order ident in AppState
        // is left as it was.
        if (orderIdent != null) {
            AppState.getInstance().setOrderIdent(orderIdent);
            // The ident goes to AppState, where finishTrip reads it for the completion packet.
            state = new OrderState(code, orderIdent);
        } else {
            state = new ServiceState(code);
        }
    }

    /** A button or menu command of a screen. */
    public void dispatchRequest(int commandCode, int operationId) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, commandCode));
        // Field 0 is the command code and 1 the operation id.
        fields.addElement(ByteStringReader.encode(1, operationId));
        send(new DataPacket(PacketTypes.COMMAND, fields));
    }

    static void addIds(Vector fields, int tag, String[] ids) {
        // A null array adds nothing.
        for (int i = 0; ids != null && i < ids.length; i++)
            fields.addElement(ByteStringReader.encode(tag, ids[i]));
    }

    /** A list command on the selected rows (ScreenCommandListener.onSelection). */
    public void sendSelection(String[] selection, int commandId, int operationId) {
        Vector fields = new Vector();
        // Command and operation go first, then one tag-2 field per selected id.
        fields.addElement(ByteStringReader.encode(0, commandId));
        fields.addElement(ByteStringReader.encode(1, operationId));
        addIds(fields, 2, selection);
        send(new DataPacket(PacketTypes.SELECTION, fields));
    }

    /** A row's own command (ScreenCommandListener.onItemCommand): screen type, then command. */
    public void sendItemCommand(String[] ids, int screenType, int command) {
        Vector fields = new Vector();
        // The screen type goes first here, where sendSelection puts the command first.
        fields.addElement(ByteStringReader.encode(0, screenType));
        fields.addElement(ByteStringReader.encode(1, command));
        addIds(fields, 2, ids);
        send(new DataPacket(PacketTypes.ITEM_COMMAND, fields));
    }

    /** Asks for a list; the reply comes as message 19 with this id. */
    public void requestList(short listId, int param, boolean restricted) {
        Vector fields = new Vector();
        // The short list id goes out widened to an int field.
        fields.addElement(ByteStringReader.encode(0, (int) listId));
        fields.addElement(ByteStringReader.encode(1, param));
        // restricted goes out as one byte, 1 or 0.
        fields.addElement(ByteStringReader.encode(2, (byte) (restricted ? 1 : 0)));
        send(new DataPacket(PacketTypes.LIST_REQUEST, fields));
    }

    /**
     * The result already received for this list and key, or null while it is pending: then it
     * is asked for (unless force is false and it was asked before) and comes as message 20.
     */
    public CommandResult requestCommand(short listId, String key, int operationId, boolean force) {
        // Only a result already received stops the request: without one, each call asks again, and
        // with force it asks even when one is stored.
        CommandResult result =
                (CommandResult) commandResults.get(listId + ":" + key);
        if (result != null && !force)
            return result;
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, (int) listId));
        fields.addElement(ByteStringReader.encode(1, key == null ? "" : key));
        fields.addElement(ByteStringReader.encode(2, operationId));
        // force is sent too, as a byte 1 or 0.
        fields.addElement(ByteStringReader.encode(3, (byte) (force ? 1 : 0)));
        send(new DataPacket(PacketTypes.COMMAND_REQUEST, fields));
        return null;
    }

    /** Forgets the screen and tells the server it was closed; null does nothing. */
    public void removeView(AppView view) {
        if (view == null)
            return;
        synchronized (screens) {
            // Forgotten locally first, then reported; the server hears of it only if the packet
            // finds a connection.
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

    /** The screen the main screen's status tab shows: the last state view the server sent; null before. */
    ScreenState currentState;

    public ScreenState getCurrentState() {
        return currentState;
    }

    /** The zone request that found no connection; sent after the next login. */
    DataPacket zoneRequest;

    /** Asks the server for the zones (list 75, the zone grid); the answer comes as message 19. */
    public void requestZones(int listId) {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, listId));
        DataPacket packet = new DataPacket(PacketTypes.ZONES, fields);
        // At most one zone request waits: a newer one removes the older from the queue.
        // zoneRequest isn't cleared once sent, so removing it later finds nothing.
        if (!send(packet)) {
            synchronized (pendingRequests) {
                pendingRequests.remove(zoneRequest);
                zoneRequest = packet;
                pendingRequests.addElement(packet);
            }
        }
    }

    /** The taximeter's fare mode, switched from counter rows; the taxometer screen redraws (message 31). */
    final DriverController.Taximeter taximeter = new DriverController.Taximeter() {
        @Override
        public void setFare(int fare) {
            // Only the mode changes; the cost is recomputed at the next fix or tariff, while the
            // redraw comes now.
            tripInfo.pricingMode = fare;
            postMessage(new Message2(31));
        }
    };

    public DriverController.Taximeter getTaximeter() {
        return taximeter;
    }

    /**
     * The zones: list 75 (count, the count of the last list and its text, for the trend) and
     * their names as list 1, kept in EventCounters; list 75 is posted as message 19.
     */
    void onZonesPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        Vector names = new Vector();
        Vector cells = new Vector();
        EventCounters counters = EventCounters.getInstance();
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            // Only tag 0 fields are zones; any other tag is skipped.
            if (tagOf(block) != 0)
                continue;
            // A zone is "id|name|count": "7|Center|4" gives key 7, name Center, count 4; a count
            // that isn't a whole number throws.
            String[] parts = ByteStringReader.readString(block).split("\\|", 3);
            int count = Integer.parseInt(parts[2]);
            // The trend compares with the stored list 75: a zone that had 4 and now has 6 gets
            // previousCount 4; a zone seen for the first time gets its own count, so no trend.
            CommandResult last = counters.find(75, parts[0]);
            CommandResult cell = new CommandResult(75, parts[0], parts[1], count);
            cell.previousCount = last == null ? count : last.param;
            cell.valueText = String.valueOf(count);
            cells.addElement(cell);
            // The same zones also go to list 1 with their names.
            names.addElement(new CommandResult(1, parts[0], parts[1], count));
        }
        // List 1 is stored first and list 75 after it, and only 75 is posted.
        counters.put(new ChoiceGroup(1, names));
        ChoiceGroup group = new ChoiceGroup(75, cells);
        counters.put(group);
        postMessage(new Message2(19, group));
    }

    /** Zone counters, posted as message 40 (RouteData of ZoneCounter); a position as message 41. */
    void onZoneCountersPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        Vector points = new Vector();
        boolean loaded = false;
        boolean hasRoute = false;
        Integer position = null;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            switch (tagOf(block)) {
                case 0:
                    loaded = ByteStringReader.readByte(block) == 1;
                    break;
                case 1:
                    hasRoute = ByteStringReader.readByte(block) == 1;
                    break;
                case 2: {
                    // Split on every bar: a point needs four whole numbers, and extra parts are
                    // ignored.
                    String[] parts = ByteStringReader.readString(block).split("\\|");
                    points.addElement(new ZoneCounter(Integer.parseInt(parts[0]),
                            Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
                    break;
                }
                case 3:
                    position = Integer.valueOf(ByteStringReader.readInt(block));
                    break;
            }
        }
        // Message 40 is posted even with no points; 41 only when a tag 3 came.
        postMessage(new Message2(40, new RouteData(points, loaded, hasRoute)));
        if (position != null)
            postMessage(new Message2(41, position));
    }

    /** A text message to the driver: message 161, body {sender, text}, arg the timeout in seconds. */
    void onTextMessagePacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        // Sender and text default to empty; the timeout lands in arg of the same Message2, which
        // is posted after all fields are read.
        String[] message = {"", ""};
        Message2 post = new Message2(161, message);
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            int tag = tagOf(block);
            if (tag < 2)
                message[tag] = ByteStringReader.readString(block);
            else if (tag == 2)
                post.arg = ByteStringReader.readInt(block);
        }
        postMessage(post);
    }

    /**
     * The VIEW packet's content fields (tags 16-20, 27-29): header rows, action rows, rows with a
     * command payload, input fields and the input form's request; a form (kind 2) takes its rows as
     * menu items. An alert (kind 6) gets its text and its buttons: a button's action sends its
     * command with the view's operation id, and the command also goes to the screen's commands, as
     * the fragment shows only buttons that have one.
     */
    static void addViewContent(AppView view, int tag, String text) {
        // A limit of -1 keeps trailing empty parts, so "a|b|" gives three parts and positions stay
        // fixed.
        String[] p = text.split("\\|", -1);
        // A form's rows go to its menu items, every other view's to items.
        Vector rows = view instanceof FormView
                ? ((FormView) view).menuItems : view.items;
        switch (tag) {
            case 16:
                // Tag 16 is two whole numbers and tag 17 "number|text|number".
                rows.addElement(new HeaderListItem(Integer.parseInt(p[0]), Integer.parseInt(p[1])));
                break;
            case 17:
                rows.addElement(new ActionItem(Integer.parseInt(p[0]), p[1], Integer.parseInt(p[2])));
                break;
            case 18: {
                ListItem row = new ListItem(p[0], p[1]);
                // Tag 18 has seven parts: key, text, a string, two numbers, a flag that is true
                // only for "1", and a final string.
                row.extraInfo = new CommandData(p[2], Integer.parseInt(p[3]), Integer.parseInt(p[4]),
                        "1".equals(p[5]), R.layout.list_item_order, p[6]);
                rows.addElement(row);
                break;
            }
            case 19:
                rows.addElement(createInputItem(p));
                break;
            // Tag 20 fits only an InputQueryView; persistent needs a second part equal to "1".
            case 20:
                ((InputQueryView) view).requestType = Short.parseShort(p[0]);
                ((InputQueryView) view).persistent = p.length > 1 && "1".equals(p[1]);
                break;
            // Tag 27 keeps the whole text, bars included, as the item view's content.
            case 27:
                ((ItemView) view).content = text;
                break;
            case 28:
            case 29: {
                ItemView alert = (ItemView) view;
                // The title comes from a fresh split limited to three parts, so it keeps its bars:
                // "5|2|Yes|no" gives id 5, param 2, title "Yes|no".
                Command command = new Command(
                        Integer.parseInt(p[0]), Integer.parseInt(p[1]), text.split("\\|", 3)[2], 0);
                // The click reads alert.screenType at click time, so the operation id is whatever
                // tag 4 set, wherever it came in the packet.
                View.OnClickListener action = v -> getInstance().dispatchRequest(command.id, alert.screenType);
                if (tag == 28) {
                    alert.firstLabel = command.title;
                    alert.firstAction = action;
                } else {
                    alert.secondLabel = command.title;
                    alert.secondAction = action;
                }
                alert.commands.addElement(command);
                break;
            }
        }
    }

    /**
     * An input field "type|name|caption|value|extra": its bytes are the name as field 101 (sent
     * back before its value); extra is the maximum length (numbers), "min;max" (range) or the
     * options "a;b;c" (selection; value "1" allows several).
     */
    static InputItem createInputItem(String[] p) {
        int type = Integer.parseInt(p[0]);
        // The name is encoded once as a field with tag 101 and kept with the item.
        byte[] bytes = ByteStringReader.encode(101, p[1]);
        // Without a fifth part extra is empty.
        String extra = p.length > 4 ? p[4] : "";
        switch (type) {
            case 0:
            case 1:
            case 2:
                // Types 0-2 are numbers; an empty extra means a maximum length of 0.
                return new NumberItem(type, p[2], bytes, p[3], extra.length() == 0 ? 0 : Integer.parseInt(extra));
            case 4:
                return new BooleanItem(p[2], bytes, "1".equals(p[3]));
            case 7: {
                String[] range = extra.split(";");
                // A range extra "2;10" gives minimum 2 and maximum 10; the value part must be a
                // whole number.
                return new RangeItem(p[2], bytes, Integer.parseInt(range[0]), Integer.parseInt(range[1]), Integer.parseInt(p[3]));
            }
            case 8:
                // Options "a;b;c" give three choices; several may be picked only when the value is
                // "1".
                return new SelectionItem(p[2], bytes, extra.split(";"), "1".equals(p[3]));
            default:
                return new InputItem(type, p[2], bytes, p[3]);
        }
    }

    /** The server closed all its screens: they are forgotten and the shown one closes (message 12). */
    void closeAllViews() {
        synchronized (screens) {
            // Iterating under the lock keeps other threads from changing the table mid-loop; each
            // screen is closed before the table is cleared.
            for (Iterator it = screens.values().iterator(); it.hasNext(); )
                ((ScreenState) it.next()).close();
            screens.clear();
        }
        postMessage(new Message2(12));
    }

    /**
     * Row updates of a shown list (OrderRecords, posted as message 17), or new commands only
     * (message 28, the screen redraws its buttons).
     */
    void onViewUpdatePacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        // The first field is the view id; an update for an unknown screen is dropped, and an empty
        // packet throws.
        AppView view = (AppView) getScreen(ByteStringReader.readInt((byte[]) blocks.elementAt(0)));
        if (view == null)
            return;
        Vector records = new Vector();
        Vector commands = new Vector();
        for (int i = 1; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            int tag = tagOf(block);
            if (tag == 1 || tag == 2) {
                OrderRecord record = OrderRecord.fromBytes(block);
                // Tag 1 records get flags 0 and tag 2 records flags 2; tag 3 adds a text-only
                // record with flags 1.
                record.flags = (byte) (tag == 1 ? 0 : 2);
                records.addElement(record);
            } else if (tag == 3) {
                records.addElement(new OrderRecord(ByteStringReader.readString(block), "", 0, (byte) 1, 0, 0, "", -1));
            } else if (tag == 4) {
                view.updateOptions = ByteStringReader.readInt(block);
            } else if (tag == 5) {
                commands.addElement(parseCommand(block));
            }
        }
        // Commands are replaced only when at least one tag 5 came; otherwise the old ones stay.
        if (!commands.isEmpty())
            view.commands = commands;
        // With no records only the buttons redraw (28); otherwise the records are handed to the
        // view and 17 tells the list to apply them.
        if (records.isEmpty()) {
            postMessage(new Message2(28, Long.valueOf(view.getId())));
        } else {
            view.setUpdates(records);
            postMessage(new Message2(17, Long.valueOf(view.getId())));
        }
    }

    /** A text row added to a shown list (message 30). */
    void onViewTextPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        // The first field is an id and the second the text; fewer than two fields throws.
        postMessage(new Message2(30, new TimedText(
                ByteStringReader.readInt((byte[]) blocks.elementAt(0)), ByteStringReader.readString((byte[]) blocks.elementAt(1)))));
    }

    /** New values of row payload fields, "key|kind|value" each (message 69). */
    void onFieldUpdatePacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        Vector fields = new Vector();
        for (int i = 0; i < blocks.size(); i++) {
            // Each field is "key|kind|value": "price|1|300" gives key price, kind 1 and value
            // "300"; the value may hold further bars.
            String[] p = ByteStringReader.readString((byte[]) blocks.elementAt(i)).split("\\|", 3);
            fields.addElement(new FieldUpdate(p[0], Integer.parseInt(p[1]), p[2]));
        }
        postMessage(new Message2(69, fields));
    }

    /**
     * A dispatcher's message to the screen, posted with the body its type expects: an Integer for
     * 600, a Boolean for 43, else the text.
     */
    void onServerMessagePacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        int type = 0;
        String text = null;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            if (tagOf(block) == 0)
                type = ByteStringReader.readInt(block);
            else if (tagOf(block) == 1)
                text = ByteStringReader.readString(block);
        }
        Object body = text;
        // For 600 the text is trimmed and parsed, " 15 " giving 15; a missing or non-numeric text
        // throws. For 43 anything but "true", ignoring case, is false, a missing text too.
        if (type == 600)
            body = Integer.valueOf(text.trim());
        else if (type == 43)
            body = Boolean.valueOf(text);
        // The server's type becomes the message type unchanged.
        postMessage(new Message2(type, body));
    }

    /**
     * Service-desk news: a reply to a ticket goes to the replies screen as message 50, and opens
     * that screen on the ticket when it is not showing (ServerConfig.isPrivileged); the desk's
     * state goes to the ticket screen as message 49.
     */
    void onServiceDeskPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            Message2 message;
            if (tagOf(block) == 0) {
                int ticketId = ByteStringReader.readInt(block);
                // When not privileged, the ticket id goes to ServerConfig.setLevel and the replies
                // activity starts, and no message is posted for that field; FLAG_ACTIVITY_NEW_TASK
                // is needed to start an activity from a non-activity context.
                if (!ServerConfig.isPrivileged()) {
                    ServerConfig.setLevel(ticketId);
                    context.startActivity(new Intent(context, SeviceDeskMessagesActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    continue;
                }
                message = new Message2(50, Integer.valueOf(ticketId));
                // message.target names the activity the message is for.
                message.target = SeviceDeskMessagesActivity.class;
            } else {
                // Any other tag carries the desk's state as a boolean.
                message = new Message2(49, Boolean.valueOf(ByteStringReader.readBoolean(block)));
                message.target = SeviceDeskActivity.class;
            }
            postMessage(message);
        }
    }

    /**
     * The dispatcher's news: read into ServerConfig on the main thread (the news list's adapter
     * reads the same list there), then message 190 redraws the list.
     */
    void onNewsPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        // Only the first field is read; an empty packet gives an empty string.
        final String json = blocks.isEmpty() ? "" : ByteStringReader.readString((byte[]) blocks.elementAt(0));
        // The parse runs later on the main thread, and 190 is posted right after it, so the list
        // never redraws before the news is read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ServerConfig.getInstance().parseNews(json);
                postMessage(new Message2(190));
            }
        });
    }

    /** The server's verdict on the uploaded photo: message 45 with an app.PhotoResult. */
    void onPhotoResultPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        // Without tag 0 the result stays PhotoResult.ERROR; without tag 1 the text is empty.
        int result = PhotoResult.ERROR;
        String text = "";
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            if (tagOf(block) == 0)
                result = ByteStringReader.readInt(block);
            else if (tagOf(block) == 1)
                text = ByteStringReader.readString(block);
        }
        postMessage(new Message2(45, new PhotoResult(result, text)));
    }

    /** The tariff's speeds (km/h): slower than idleSpeed counts as standing, slower than jamSpeed (mode 0) is priced by time. */
    int idleSpeed, jamSpeed;

    /** The trip's last fix (lastTripTime 0: none since the taxometer started). */
    double lastTripLatitude, lastTripLongitude;
    /**
     * Milliseconds, as the speed sum in onTripFix assumes; 0 marks no starting point, so the next
     * fix only records one.
     */
    long lastTripTime;

    /** What the trip's rules price: the distance gone at speed (km), the time going in a jam, going and standing (ms). */
    double speedDistance;
    /**
     * Reset to 0 only by finishTrip; stopping the taxometer keeps them, so a restarted taxometer
     * adds to the same trip.
     */
    long jamMillis, movingMillis, idleMillis;

    /**
     * A fix while the taxometer runs adds the stretch from the last one to the trip, by the
     * stretch's own speed (fixes come only after some metres, so a standstill shows as one slow
     * stretch): standing (3) to the idle time, going in a jam or by time (1) and going (2) to the
     * distance and moving time; then the trip is priced again and the taxometer redrawn (message
     * 32, or 34 when the interval changed).
     */
    void onTripFix(double latitude, double longitude, long time) {
        TripInfo trip = tripInfo;
        boolean changed;
        synchronized (trip) {
            // While stopped, each fix clears the starting point, so after a restart the first fix
            // only records where the trip resumes.
            if (!taxometerRunning) {
                lastTripTime = 0;
                return;
            }
            long dt = time - lastTripTime;
            // A fix no later than the last one isn't counted, but still becomes the new starting
            // point.
            boolean counts = lastTripTime != 0 && dt > 0;
            double km = counts ? Math.max(0, GeoUtils.distance(lastTripLatitude, lastTripLongitude, latitude, longitude)) : 0;
            lastTripLatitude = latitude;
            lastTripLongitude = longitude;
            lastTripTime = time;
            if (!counts)
                return;
            // km per millisecond to km/h: 0.5 km in 60000 ms gives 30 km/h.
            double speed = km * 3600000.0 / dt;
            // With idleSpeed 5 and jamSpeed 20 in mode 0: 3 km/h is standing (3), 10 km/h a jam
            // (1), 30 km/h going (2). Mode 2 makes every non-standing stretch 1, mode 1 every one
            // 2. Before any tariff both speeds are 0, so nothing counts as standing.
            byte type = speed < idleSpeed ? 3 : trip.pricingMode == 2 || (trip.pricingMode == 0 && speed < jamSpeed) ? (byte) 1 : 2;
            if (type == 3) {
                idleMillis += dt;
            } else {
                movingMillis += dt;
                trip.distance += km;
                if (type == 1)
                    jamMillis += dt;
                else
                    speedDistance += km;
            }
            // Whole minutes, rounded down: 150000 ms shows as 2.
            trip.movingTime = (int) (movingMillis / 60000);
            trip.idleTime = (int) (idleMillis / 60000);
            // changed is true when the stretch kind differs from the last one, or on the first
            // counted stretch.
            changed = trip.interval == null || trip.interval.getType() != type;
            trip.interval = new TariffInterval(type);
            // Priced inside the lock, so no tariff change falls between the totals and the cost.
            priceTrip();
        }
        postMessage(new Message2(changed ? 34 : 32));
    }

    /** The price of what lies beyond the free part, per started step. */
    static double priceSteps(double amount, int free, int step, double price) {
        // Example: 7.3 km with 3 free, steps of 2 km at 50 gives ceil(4.3 / 2) = 3 steps, so 150.
        // An amount within the free part, or a step of 0 or less, costs 0.
        return amount <= free || step <= 0 ? 0 : Math.ceil((amount - free) / step) * price;
    }

    /**
     * The trip's cost by the tariff: mode 0 prices the distance gone at speed and the time in jams,
     * 1 all the distance, 2 all the moving time; the idle time and the switched-on fixed markups
     * are added in every mode.
     */
    void priceTrip() {
        TripInfo trip = tripInfo;
        Pricing pricing = trip.pricing;
        double km = trip.pricingMode == 1 ? trip.distance : trip.pricingMode == 2 ? 0 : speedDistance;
        long byTime = trip.pricingMode == 2 ? movingMillis : trip.pricingMode == 1 ? 0 : jamMillis;
        // Times are turned into fractional minutes before stepping; standing has no free part.
        double cost = priceSteps(km, pricing.freeDistance, pricing.distanceStep, pricing.getDistancePrice())
                + priceSteps(byTime / 60000.0, pricing.freeTime, pricing.timeStep, pricing.getTimePrice())
                + priceSteps(idleMillis / 60000.0, 0, pricing.idleStep, pricing.getIdlePrice());
        // A null markup list adds nothing; each enabled FixedMarkup adds its price once, however
        // long the trip.
        Vector markups = AppState.getInstance().getCourierParams();
        for (int i = 0; markups != null && i < markups.size(); i++) {
            Object markup = markups.elementAt(i);
            if (markup instanceof FixedMarkup && ((FixedMarkup) markup).enabled)
                cost += ((FixedMarkup) markup).price;
        }
        trip.cost = cost;
    }

    /** The trip's totals for the completion packet; the next trip starts from zero with the same tariff. */
    Vector finishTrip() {
        TripInfo trip = tripInfo;
        Vector fields = new Vector();
        synchronized (trip) {
            // Stopped inside the lock, so a fix arriving during the reset isn't counted into the
            // next trip.
            taxometerRunning = false;
            // Field 0 is the order ident from AppState, then cost, distance, moving and idle
            // minutes, and the currency text, empty when none.
            fields.addElement(ByteStringReader.encode(0, AppState.getInstance().getOrderIdent()));
            fields.addElement(ByteStringReader.encode(1, trip.cost));
            fields.addElement(ByteStringReader.encode(2, trip.distance));
            fields.addElement(ByteStringReader.encode(3, trip.movingTime));
            fields.addElement(ByteStringReader.encode(4, trip.idleTime));
            fields.addElement(ByteStringReader.encode(5, trip.currency == null ? "" : trip.currency.toString()));
            // Tariff, mode and currency are kept; with every amount zero, priceTrip leaves a cost
            // equal to the enabled fixed markups alone.
            trip.distance = speedDistance = 0;
            trip.movingTime = trip.idleTime = 0;
            jamMillis = movingMillis = idleMillis = lastTripTime = 0;
            trip.interval = null;
            priceTrip();
        }
        return fields;
    }

    /** A new tariff: the trip is priced by it from now on (message 33). */
    void onTariffPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        TripInfo trip = tripInfo;
        // By tag: the prices (2, 5, 8) and the whole numbers (steps 3, 6, 9 of 1 unless given; the rest 0).
        double[] prices = new double[13];
        int[] values = new int[13];
        // Steps default to 1, so a tariff that omits a step still charges per unit rather than
        // nothing.
        values[3] = values[6] = values[9] = 1;
        String name = "";
        String currency = "";
        byte mode = 0;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            // Tags 0, 1 and 10 are the name, mode and currency, 2, 5 and 8 prices, and every other
            // tag below 13 a whole number; higher tags are dropped.
            int tag = tagOf(block);
            if (tag == 0)
                name = ByteStringReader.readString(block);
            else if (tag == 1)
                mode = ByteStringReader.readByte(block);
            else if (tag == 10)
                currency = ByteStringReader.readString(block);
            else if (tag == 2 || tag == 5 || tag == 8)
                prices[tag] = ByteStringReader.readDouble(block);
            else if (tag < values.length)
                values[tag] = ByteStringReader.readInt(block);
        }
        synchronized (trip) {
            trip.tariffName = name;
            trip.pricingMode = mode;
            trip.currency = currency;
            // The constructor gets tags 2 to 9 in order; tags 11 and 12 are the idle and jam
            // speeds.
            trip.pricing = new Pricing(prices[2], values[3], values[4], prices[5], values[6], values[7], prices[8], values[9]);
            idleSpeed = values[11];
            jamSpeed = values[12];
            // The trip so far is repriced by the new tariff, not just what follows.
            priceTrip();
        }
        // Every known screen is refreshed under the screens lock, so open taxometer and pricing
        // screens show the new tariff.
        synchronized (screens) {
            for (Enumeration e = screens.elements(); e.hasMoreElements(); )
                showTariff((ScreenState) e.nextElement());
        }
        postMessage(new Message2(33));
    }

    /** A taxometer screen shows the tariff's name; a pricing panel its rows. */
    void showTariff(ScreenState view) {
        TripInfo trip = tripInfo;
        if (view instanceof TaxometerView)
            ((TaxometerView) view).tariffName = trip.tariffName;
        if (!(view instanceof PanelView))
            return;
        List rows = ((PanelView) view).pricingItems;
        Pricing pricing = trip.pricing;
        String sign = MoneyUtils.getCurrencySign(trip.currency);
        // The rows are rebuilt from scratch on each call, so repeated tariffs don't pile up.
        rows.clear();
        rows.add(new PricingCaptionItem(trip.tariffName));
        // Mode 2 has no distance row and mode 1 no time row; the time row reads "В пробке" in mode
        // 0.
        if (trip.pricingMode != 2)
            addPriceRow(rows, "Расстояние", pricing.getDistancePrice(), sign, pricing.distanceStep, "км", pricing.freeDistance);
        if (trip.pricingMode != 1)
            addPriceRow(rows, trip.pricingMode == 0 ? "В пробке" : "Время в пути", pricing.getTimePrice(), sign, pricing.timeStep, "мин", pricing.freeTime);
        addPriceRow(rows, "Остановка", pricing.getIdlePrice(), sign, pricing.idleStep, "мин", 0);
        Vector markups = AppState.getInstance().getCourierParams();
        for (int i = 0; markups != null && i < markups.size(); i++) {
            Object markup = markups.elementAt(i);
            if (markup instanceof FixedMarkup && ((FixedMarkup) markup).enabled)
                rows.add(new PricingValueItem(((FixedMarkup) markup).title,
                        StringUtils.formatMoney(((FixedMarkup) markup).price, sign)));
        }
    }

    /** "12.50 ₽/5 км" and, with a free part, the note "первые 3 км бесплатно"; nothing for a zero price. */
    static void addPriceRow(List rows, String text, double price, String sign, int step, String units, int free) {
        // A zero price adds neither the row nor its note.
        if (MoneyUtils.isZero(price))
            return;
        rows.add(new PricingValueItem(text,
                StringUtils.formatMoney(price, sign) + "/" + (step == 1 ? "" : step + " ") + units));
        if (free != 0)
            rows.add(new PricingNoteItem("первые " + free + " " + units + " бесплатно"));
    }

    /** The server's summary of the finished order: an order screen (kind 11), the new current state, posted as message 35. */
    void onSummaryPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        OrderHostActivity view = new OrderHostActivity();
        // Tags 0 and 1 are doubles, 2 and 3 whole numbers, tag 4 the currency; missing totals stay
        // 0.
        double[] totals = new double[4];
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            int tag = tagOf(block);
            if (tag < 2)
                totals[tag] = ByteStringReader.readDouble(block);
            else if (tag < 4)
                totals[tag] = ByteStringReader.readInt(block);
            else if (tag == 4)
                view.currency = ByteStringReader.readString(block);
        }
        view.setTotalCost(totals[0]);
        view.setTaxometer(totals[2], totals[1], totals[3]);
        synchronized (screens) {
            // Takes the next local id under the screens lock, from the same counter as showDialog.
            view.viewId = --lastLocalViewId;
            view.id = view.viewId;
            screens.put(Long.valueOf(view.viewId), view);
        }
        // The summary becomes the status tab's screen, replacing the last state view.
        currentState = view;
        postMessage(new Message2(35, view));
    }

    /** A choice "id|label". */
    static Choice parseChoice(byte[] block) {
        // "3|Now" gives id 3, label Now; a label may hold bars.
        String[] parts = ByteStringReader.readString(block).split("\\|", 2);
        return new Choice(Integer.parseInt(parts[0]), parts[1]);
    }

    /**
     * An order offer, an auction to confirm or a client sign request: shown as a popup (message
     * 66 with its menu entry); the countdown of an offer runs until answered or stopped.
     */
    void onOrderPacket(Frame frame) throws PacketException {
        Vector blocks = blocksOf(frame);
        String[] texts = new String[2];
        int[] numbers = new int[8];
        Vector choices = new Vector();
        for (int i = 0; i < blocks.size(); i++) {
            byte[] block = (byte[]) blocks.elementAt(i);
            // Tags 0 and 1 are texts. For an offer only tag 3 is a choice and tag 2 a number; for
            // the other two types tags 2 and 3 are both choices. Tags 4 to 7 are numbers.
            int tag = tagOf(block);
            if (tag < 2)
                texts[tag] = ByteStringReader.readString(block);
            else if (frame.packetType == PacketTypes.ORDER_OFFER ? tag == 3 : (tag == 2 || tag == 3))
                choices.addElement(parseChoice(block));
            else if (tag < numbers.length)
                numbers[tag] = ByteStringReader.readInt(block);
        }
        BaseMenuItem entry;
        if (frame.packetType == PacketTypes.ORDER_OFFER) {
            entry = new OrderMenuItem(new ListSelection(
                    texts[0], texts[1], numbers[2], choices, Integer.valueOf(numbers[4]), numbers[5], numbers[6], numbers[7]));
        } else if (frame.packetType == PacketTypes.AUCTION_CONFIRM) {
            // An auction confirm needs at least two choices; with fewer, elementAt throws.
            entry = new TimerMenuItem(new TimedEntry(
                    texts[0], texts[1], (Choice) choices.elementAt(0),
                    (Choice) choices.elementAt(1), numbers[4], numbers[5], numbers[6], numbers[7]));
        } else {
            // A client sign request shows only its first text.
            entry = new TextMenuItem(texts[0]);
        }
        postMessage(new Message2(66, entry));
    }

    /** Choices "id:label;id:label". */
    static Vector parseChoices(String text) {
        Vector choices = new Vector();
        // "1:Now;2:Later" gives two choices; an empty text yields one empty part, whose parseInt
        // throws.
        for (String choice : text.split(";")) {
            String[] parts = choice.split(":", 2);
            choices.addElement(new Choice(Integer.parseInt(parts[0]), parts[1]));
        }
        return choices;
    }

    /**
     * A list screen's order content (VIEW fields 23-26, 33): a map point, the map settings, a time
     * option offered for a tapped order row, an auction row, the quick destination.
     */
    static void addOrderContent(AppView view, int tag, String text) {
        String[] p = text.split("\\|", -1);
        switch (tag) {
            case 23: {
                // The points array grows by one per tag 23, copying the old points first; each
                // point's two parts are parsed as doubles.
                int n = view.points == null ? 0 : view.points.length;
                GeoPoint[] points = new GeoPoint[n + 1];
                if (n > 0)
                    System.arraycopy(view.points, 0, points, 0, n);
                points[n] = new GeoPoint(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
                view.points = points;
                break;
            }
            case 24:
                // The whole text is kept, bars included.
                view.mapSettings = text;
                break;
            case 25:
                if (view.options == null)
                    view.options = new Vector();
                view.options.addElement(new ListOption(Integer.parseInt(p[0]), p[1]));
                break;
            case 26: {
                ListItem row = new ListItem(p[0], p[1]);
                // An auction row needs twelve parts: p[2] serves as both the auction's name and
                // the selection's, p[8] and p[9] are choice lists "id:label;...", and p[5] and
                // p[6] are flags true only for "1".
                row.extraInfo = new AuctionItem(p[2], Integer.parseInt(p[3]), Integer.parseInt(p[4]),
                        R.layout.list_item_order, new DualListSelection(p[2], p[7], null,
                        parseChoices(p[8]), parseChoices(p[9]), Integer.valueOf(p[10]), Integer.valueOf(p[11]), null),
                        "1".equals(p[5]), "1".equals(p[6]));
                view.items.addElement(row);
                break;
            }
            case 33:
                // Tag 33 is "position|id|label"; a newer one replaces the older.
                view.quickDestinationPosition = Integer.parseInt(p[0]);
                view.quickDestination = new ListOption(Integer.parseInt(p[1]), p[2]);
                break;
        }
    }
}
