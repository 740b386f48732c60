package ru.calbeto.core.protocol;

/**
 * Packet types on the wire, the same for the terminal and the dispatch server.
 */
public final class PacketTypes {
    /** Login request, {@code AuthPacket}. */
    public static final int AUTH = 40;
    /** Answer to AUTH, read by {@code PacketDecoder}: tag 0 is 0 on success, else tag 89 holds the error text. */
    public static final int CONFIG = 41;
    /** A GPS fix from the terminal: tags 0 latitude, 1 longitude, 2 speed (double), 3 time (long), 4 bearing (int), 5 reset (byte). */
    public static final int COORDINATES = 42;

    // --- misc ---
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

    // --- fragB ---
    /** A text message from the driver to the dispatcher (standard messages screen): tag 0 the text (string). No answer. */
    public static final int DRIVER_MESSAGE = 90;
    /**
     * The driver takes offered orders with a chosen time: tag 0 the chosen value (int, the time
     * choice's id), tag 1 the offer's priority (int), then tag 2 once per order name (string).
     */
    public static final int ORDER_ACCEPT = 91;
    /** The taxometer was started or stopped: tag 0 running (byte 1 or 0), tag 1 the terminal's time (long ms). */
    public static final int TAXOMETER = 92;

    // --- act ---
    /**
     * Photo inspection result (command 156), terminal to server: tag 0 taken (byte 1/0); when taken,
     * tag 1 repeated: the JPEG in Base64, split into string fields in order. No answer.
     */
    public static final int PHOTO_INSPECTION = 80;
    /**
     * Photos with comments (command 157), terminal to server: per photo, tag 0 its comment (string),
     * then tag 1 repeated: its JPEG in Base64, split into string fields in order. No answer.
     */
    public static final int PHOTO_COMMENTS = 81;

    // --- fragA ---
    /** Confirms or declines a timed auction: tag 0 the auction's code or level (int), tag 1 its kind (int). No answer. */
    public static final int AUCTION_ANSWER = 100;
    /** An auction bid: tag 0 the auction's name (string), tag 1 the price choice's id (int), tag 2 the time choice's id (int). No answer. */
    public static final int AUCTION_BID = 101;
    /** The client's sign result: tag 0 the client id (string), tag 1 the state (int, 100 signed, 0 not). No answer. */
    public static final int CLIENT_SIGN = 102;
    /** Answer to an order offer: tag 0 the chosen value (int, a time choice's id or the offer's priority), tag 1 the offer's code (int). No answer. */
    public static final int ORDER_OFFER_ANSWER = 103;
    /** The driver finished the order (taxometer screen, command 18 confirmed). No fields, no answer. */
    public static final int COMPLETE_ORDER = 104;
    /**
     * Driver stats. The terminal's request: tag 0 what to refresh (int, 0 all, 40 the rating). The
     * server's answer (same type): tag 0 balance (string), 1 score visible (boolean), 2 score (double),
     * 3 rating visible (boolean), 4 rating (string), 5 settlements (string); posted as message 44.
     */
    public static final int DRIVER_STATS = 105;
    /**
     * A filled input form: tag 0 the request type (short), tag 1 persistent (boolean), then per item
     * its own field block(s) followed by tag 100, its value (string). No answer.
     */
    public static final int INPUT_QUERY = 106;


    // --- views ---
    /** A screen to show (server to terminal): 0 view id (int), 1 kind (int), 2 title, 3 name, 4 screen type (int), 5 list mode (byte), 6 default command (int), 7 a command "id|param|title" (repeated), 8 a row "key|text" (repeated), 9 first list id (short), 10 its param (int), 11 second list id (short), 12 its param (int), 13 a row command "id|param|title" (repeated), 14 a command after which the screen closes (int, repeated), 15 state view (byte: opened with message 37). */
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


    // --- issue 7 ---
    /** An order offered to the driver (popup AssignOrderFragment): 0 name (the order's key), 1 title (its address and terms, may hold markup), 2 answer time in seconds (int; 0: no countdown), 3 a time choice "id|label" (repeated), 4 the preselected choice id (int), 5 code (int), 6 limit (int), 7 priority (int). Answered with ORDER_OFFER_ANSWER. */
    public static final int ORDER_OFFER = 170;
    /** An auction to confirm (popup AuctionConfirmFragment): 0 name, 1 label, 2 first choice "id|label", 3 second choice "id|label", 4 duration in seconds (int), 5 kind (int), 6 code (int), 7 level (int). Answered with AUCTION_ANSWER. */
    public static final int AUCTION_CONFIRM = 171;
    /** The client's sign is asked for (popup ClientSignFragment): 0 client id. Answered with CLIENT_SIGN. */
    public static final int CLIENT_SIGN_REQUEST = 172;

    private PacketTypes() {
    }
}
