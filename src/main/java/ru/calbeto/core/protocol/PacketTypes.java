package ru.calbeto.core.protocol;

/**
 * Packet types on the wire, the same for the terminal and the dispatch server.
 */
public final class PacketTypes {
    /** Login request, {@code AuthPacket}. */
    public static final int AUTH = 40;
    /** Answer to AUTH, read by {@code PacketDecoder}: tag 0 is 0 on success, else tag 89 holds the error text. */
    public static final int CONFIG = 41;
    /** A CONFIG tag (boolean): GPS is required, so its prompt is asked again while GPS stays off. */
    public static final int CONFIG_REQUIRE_GPS = 91;
    /** A GPS fix from the terminal: tags 0 latitude, 1 longitude, 2 speed (double), 3 time (long), 4 bearing (int), 5 reset (byte). */
    public static final int COORDINATES = 42;

    // Referral programme and service desk
    /** A service-desk ticket read by the driver, {@code ReadEventPacket}: tag 0 ticket id (int). No answer. */
    public static final int READ_EVENT = 70;
    /**
     * Referral texts. The terminal's request has no fields; the server's answer (same type) holds
     * strings: tag 0 description, 1 condition, 2 third text, 3 URL of the programme page, 4 promo code;
     * or, when the programme is closed to this driver, only tag 5: the text to show.
     */
    public static final int REFERRAL_TEXTS = 71;
    /**
     * Friends' statuses. The terminal's request has no fields; the server's answer (same type) holds
     * tag 0, a JSON string {"friends":[{"name","done","total","created","complited"}]}.
     */
    public static final int FRIENDS_STATUSES = 72;

    // Driver commands: messages, orders, taxometer
    /** A text message from the driver to the dispatcher (standard messages screen): tag 0 the text (string). No answer. */
    public static final int DRIVER_MESSAGE = 90;
    /**
     * The driver takes offered orders with a chosen time: tag 0 the chosen value (int, the time
     * choice's id), tag 1 the offer's priority (int), then tag 2 once per order name (string).
     */
    public static final int ORDER_ACCEPT = 91;
    /** The taxometer was started or stopped: tag 0 running (byte 1 or 0), tag 1 the terminal's time (long ms). */
    public static final int TAXOMETER = 92;

    // Orders, auctions and driver stats
    /** Confirms or declines a timed auction: tag 0 the auction's code or level (int), tag 1 its kind (int). No answer. */
    public static final int AUCTION_ANSWER = 100;
    /** An auction bid: tag 0 the auction's name (string), tag 1 the price choice's id (int), tag 2 the time choice's id (int). No answer. */
    public static final int AUCTION_BID = 101;
    /** The client's sign result: tag 0 the client id (string), tag 1 the state (int, 100 signed, 0 not). No answer. */
    public static final int CLIENT_SIGN = 102;
    /** Answer to an order offer: tag 0 the chosen value (int, a time choice's id or the offer's priority), tag 1 the offer's code (int). No answer. */
    public static final int ORDER_OFFER_ANSWER = 103;
    /**
     * The driver finished the order (taxometer screen, command 18 confirmed): tag 0 the order's ident
     * (string), 1 the trip's cost (double), 2 distance (double, km), 3 moving time (int, minutes), 4 idle
     * time (int, minutes), 5 currency (string). Answer ORDER_SUMMARY.
     */
    public static final int COMPLETE_ORDER = 104;
    /**
     * Driver stats. The terminal's request: tag 0 what to refresh (int, 0 all, 40 the rating). The
     * server's answer (same type): tag 0 balance (string), 1 score visible (boolean), 2 score (double),
     * 3 rating visible (boolean), 4 rating (string), 5 settlements (string), 6 seconds between the
     * driver-info screen's refreshes (int); kept in ServerConfig and posted as message 44. The terminal
     * asks after each login.
     */
    public static final int DRIVER_STATS = 105;
    /**
     * A filled input form: tag 0 the request type (short), tag 1 persistent (boolean), then per item
     * its own field block(s) followed by tag 100, its value (string). No answer.
     */
    public static final int INPUT_QUERY = 106;


    // Server-driven screens
    /** A screen to show (server to terminal): 0 view id (int), 1 kind (int), 2 title, 3 name, 4 screen type (int), 5 list mode (byte), 6 default command (int), 7 a command "id|param|title" (repeated), 8 a row "key|text" (repeated), 9 first list id (short), 10 its param (int), 11 second list id (short), 12 its param (int), 13 a row command "id|param|title" (repeated), 14 a command after which the screen closes (int, repeated), 15 state view (byte: opened with message 37), 21 and 22 the commands that start and stop the taxometer (int, kind 10). */
    public static final int VIEW = 110;
    /** The server closes a screen: 0 view id (int). */
    public static final int VIEW_CLOSE = 111;
    /** A list reply (message 19): 0 list id (int), 1 a result "key|text|param" (repeated). */
    public static final int LIST_REPLY = 113;
    /** A command reply (message 20): 0 list id (int), 1 key, 2 text, 3 param (int). */
    public static final int COMMAND_REPLY = 114;
    /** The driver's state: 0 state code (int), 1 the order's ident when on an order. */
    public static final int STATE = 115;
    /** A command of a screen (terminal to server): 0 command (int), 1 operation id (int). */
    public static final int COMMAND = 120;
    /** A list command on the selected rows: 0 command (int), 1 operation id (int), 2 a row id (repeated). */
    public static final int SELECTION = 121;
    /** A row's own command: 0 screen type (int), 1 command (int), 2 a row id (repeated). */
    public static final int ITEM_COMMAND = 122;
    /** Asks for a list (answer LIST_REPLY): 0 list id (int), 1 param (int), 2 restricted (byte). */
    public static final int LIST_REQUEST = 123;
    /** Asks for one command result (answer COMMAND_REPLY): 0 list id (int), 1 key, 2 operation id (int), 3 force (byte). */
    public static final int COMMAND_REQUEST = 124;
    /** The terminal closed a screen: 0 view id (int). */
    public static final int VIEW_CLOSED = 125;
    /** Asks the server to send a screen's content again: 0 view id (int). */
    public static final int LOAD_VIEW = 126;

    // Zones and text messages
    /**
     * Zones. The terminal's request: tag 0 the list id (int, 75: the zone grid's cells). The
     * server's answer (same type): tag 0 a zone "id|name|count" (repeated, count = drivers in it);
     * posted as message 19 with list 75 (names also kept as list 1).
     */
    public static final int ZONES = 160;
    /**
     * Zone counters, server to terminal (message 40): tag 0 loaded (byte), tag 1 hasRoute (byte),
     * tag 2 a counter "zoneId|first|second|status" (repeated; status 2 grew, 1 dropped, 0 same),
     * tag 3 the position the zone grid scrolls to (int, optional; message 41). The terminal picks a
     * zone with SELECTION: command 0, operation 37, the zone id as the row.
     */
    public static final int ZONE_COUNTERS = 161;
    /** A text message to the driver, server to terminal: tag 0 sender, tag 1 text, tag 2 timeout (int, seconds; 0 keeps it in the message popup). */
    public static final int TEXT_MESSAGE = 162;
    // Screen content and updates
    /*
     * VIEW also carries content fields: 16 a header row "listId|param" (its list is asked for when
     * shown), 17 an action row "listId|key|fallback" (its value is asked for with COMMAND_REQUEST),
     * 18 a row with a command payload "key|text|dataKey|kind|command|executable 0/1|value",
     * 19 an input field "type|name|caption|value|extra" (extra: max length, "min;max" or options
     * "a;b;c"; the form sends field 101 the name, then 100 the value), 20 the input form's request
     * "requestType|persistent 0/1". A form (kind 2) takes rows 16-18 as its menu items. An alert
     * (kind 6, AlertFragment) takes 27 its text, 28 its first button "id|param|label" and 29 its
     * second one; a tapped button sends COMMAND with its id and the view's screen type (tag 4).
     * VIEW_CLOSE without fields closes every screen (message 12).
     */
    /**
     * Row updates of a shown screen (message 17), or new commands (message 28): 0 view id (int),
     * 1 an added row, 2 an updated row (payload as OrderRecord.fromBytes reads it: name, status,
     * cost, time, address, note, index), 3 a removed row's key (string), 4 update options (int),
     * 5 a command "id|param|title" (repeated; replaces the commands).
     */
    public static final int VIEW_UPDATE = 150;
    /** A text row added to a shown screen (message 30): 0 view id (int), 1 the text. */
    public static final int VIEW_TEXT = 151;
    /** New values of row payloads (message 69): 0 "key|kind|value" (repeated). */
    public static final int FIELD_UPDATE = 152;
    // Dispatcher messages
    /**
     * A message from the dispatcher to the screen (server to terminal): 0 the message type (int: 1
     * dialog, 2 warning, 8 error, 9 toast, 6/7 day/night theme from the settings, 600 theme: -1 day,
     * else night, 601 alert, 602 alert background toggle, 603 alert close, 39 finish, 43 waiting
     * overlay: "true"/"false", 46/47 untimed waiting overlay on/off), 1 its text (string).
     */
    public static final int SERVER_MESSAGE = 140;
    // Service desk
    /**
     * Service-desk news (server to terminal): tag 0 the id of a ticket that got a reply (int), or
     * tag 1 the desk's state (byte 1 up, 0 down). No answer.
     */
    public static final int SERVICE_DESK = 210;
    // News and photo verdict
    /**
     * The dispatcher's news for the driver (server to terminal): tag 0 a JSON array string of
     * {"id","text","date"}; read by ServerConfig.parseNews, then message 190 redraws the news list.
     */
    public static final int NEWS = 190;
    /**
     * The server's verdict on the driver's uploaded photo (server to terminal): 0 result (int: 0
     * accepted, 1 refused), 1 text (the reason when refused); the engine posts it as message 45.
     */
    public static final int PHOTO_RESULT = 191;
    // Taxometer tariff and order summary
    /**
     * The tariff the taxometer prices the trip by (server to terminal): 0 name (string), 1 pricing mode
     * (byte: 0 distance and time, 1 distance only, 2 time only), 2 price per distance step (double),
     * 3 distance step (int, km), 4 free distance (int, km), 5 price per time step (double), 6 time step
     * (int, minutes), 7 free time (int, minutes), 8 price per idle step (double), 9 idle step (int,
     * minutes), 10 currency (string), 11 idle speed (int, km/h: slower counts as standing), 12 jam speed
     * (int, km/h: in mode 0 slower going is priced by time).
     */
    public static final int TARIFF = 180;
    /**
     * The finished order's summary (server to terminal, answer to COMPLETE_ORDER): 0 the cost to pay
     * (double), 1 distance (double, km), 2 moving time (int, minutes), 3 idle time (int, minutes),
     * 4 currency (string). Shown as an order screen (kind 11), message 35.
     */
    public static final int ORDER_SUMMARY = 181;

    // Order offers
    /** An order offered to the driver (popup AssignOrderFragment): 0 name (the order's key), 1 title (its address and terms, may hold markup), 2 answer time in seconds (int; 0: no countdown), 3 a time choice "id|label" (repeated), 4 the preselected choice id (int), 5 code (int), 6 limit (int), 7 priority (int). Answered with ORDER_OFFER_ANSWER. */
    public static final int ORDER_OFFER = 170;
    /** An auction to confirm (popup AuctionConfirmFragment): 0 name, 1 label, 2 first choice "id|label", 3 second choice "id|label", 4 duration in seconds (int), 5 kind (int), 6 code (int), 7 level (int). Answered with AUCTION_ANSWER. */
    public static final int AUCTION_CONFIRM = 171;
    /** The client's sign is asked for (popup ClientSignFragment): 0 client id. Answered with CLIENT_SIGN. */
    public static final int CLIENT_SIGN_REQUEST = 172;
    /*
     * VIEW also carries a list screen's order content: 23 a map point "lat|lon" (repeated; the map
     * button shows the first), 24 the map settings (text), 25 a time option "id|title" offered for a
     * tapped order row of screen type 23 (repeated), 26 an auction row "key|text|dataKey|kind|
     * command|active 0/1|driverInAuction 0/1|title|times|prices|timeId|priceId" (times and prices
     * "id:label;id:label"; tapping an active one offers the bid, AUCTION_BID), 30 the rows' time
     * mode (int; 1: each row's minutes show and count down), 31 the phone of the row before it
     * (string; a tapped row offers a call), 32 the minutes of the row before it (int), 33 the quick
     * destination "position|id|title" (offered with the time options at that 1-based position, and
     * preselected).
     */

    private PacketTypes() {
    }
}
