/*
 * Holds the driver app's configuration as a lazily created singleton whose static and instance
 * fields are filled mostly by applyServerParams from the server's table of values keyed by Integer
 * tags. A JSON config is read once from a packaged asset on the first getConfigObject call;
 * getConfigString and getConfigBoolean only read what that call loaded. A preferences dictionary
 * is loaded and saved through a DictionaryStore. LOCK guards the asset config and the dictionary,
 * and timeLock guards the server time offset, which getServerTime combines with the local clock
 * while correcting large jumps. pushCounters copies the order and badge counters received in the
 * parameters into EventCounters.
 */
package ru.calbeto.taxi.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.taxi.driver.app.ServerMessage;
import ru.calbeto.taxi.driver.app.state.AppState;
import ru.calbeto.taxi.driver.app.state.ClientState;
import ru.calbeto.taxi.driver.packet.PacketDecoder;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.service.TaxiService;
import ru.calbeto.taxi.driver.stats.EventCounters;
import ru.calbeto.taxi.driver.util.Base642;
import ru.calbeto.taxi.driver.util.CommandCodes;
import ru.calbeto.taxi.driver.util.ConfigWriter;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.taxi.driver.util.Version;
import ru.calbeto.taxi.driver.util.XorEncoder;
import ru.calbeto.utils.ids.JsonUtils;
import ru.calbeto.utils.data.prefs.DictionaryStore;
import ru.calbeto.utils.data.prefs.PrefsValues;

public class ServerConfig {

    /**
     * The dispatch server: address and port, also of its HTTP driverapi (settings, read by
     * ServiceManager.connect).
     */
    public static String serverAddress;
    public static int serverPort;
    /** host:port of the service desk (a setting). */
    public static String serviceDeskHost;
    /** The driver's identity in the service desk: member id, peer id and peer domain. */
    public static int memberId;
    public static int peerId;
    public static int peerIdDomain;
    /** The GPS dialog is shown again after a refusal while this is set. */
    public static boolean requireGps = false;
    /** The driver may upload a photo of himself from the driver-info screen. */
    public static boolean photoUploadEnabled = true;
    /** The driver-info screen shows the rating (else the settlements caption). */
    public static boolean ratingEnabled = true;
    /** The driver's region, sent with the login (AuthPacket tag 9). */
    public int regionId = 0;
    /** An address to geocode for the position when there is no recent GPS fix; empty for none. */
    public String externalGpsSource = "";
    /** A list screen opens its map by itself within this distance (metres) of its point; 0 never. */
    public int autoMapRadius = 0;
    /** The time of list items is not shown. */
    public boolean hideItemTime = false;
    /** Seconds between the driver-info screen's requests for fresh stats; 0 none. */
    public int refreshInterval = 0;
    /** The driver's stats until message 44 brings new ones (DriverStatsUpdate). */
    public String balance = "";
    public String rating = "";
    public String settlements = "";

    /**
     * Filled by applyServerParams from integer tag 70 as its decimal text, so 42 becomes "42"; it
     * is static, so every instance sees the same value.
     */
    public static String sessionId;
    /**
     * Set from tag 40 when present; a table without that tag keeps the previous text.
     */
    public String textS2 = "";
    public byte byteB = -1;
    public byte byteC = -1;
    /**
     * byteD to byteG hold the four bytes of the packed integer in tag 21, with byteD the highest;
     * these initial values stay until that tag arrives.
     */
    public byte byteD = 23;
    public byte byteE = 0;
    public byte byteF = 9;
    public byte byteG = 0;
    /**
     * Set on every applyServerParams call from bit 0x200 (FLAG_BIT_512) of the short flags in tag
     * 20.
     */
    public boolean flagA = false;
    /**
     * Set to true when tag 2 is true; applyServerParams never sets it back to false.
     */
    public boolean flagZ;
    /**
     * flagH to flagK come from tags 28 to 31 and keep their old values when those tags are absent.
     */
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    /**
     * lastTick, lastCheck, lastOffset and accumulatedOffset carry getServerTime's state between
     * calls; zero means there was no previous call, and resetTimers returns all four to that
     * state.
     */
    long lastTick = 0L;
    long lastCheck = 0L;
    long lastOffset = 0L;
    long accumulatedOffset = 0L;
    private boolean dirty = false;
    /**
     * Milliseconds added to System.currentTimeMillis to get server time; read and written under
     * timeLock, and 0 counts as unset for initTimeOffset.
     */
    long timeOffset = 0L;
    Object timeLock = new Object();
    PreferencesHolder settingsStore;
    /**
     * Null until loadDictionary runs; readPreferences and writePreferences use it directly, so
     * they need loadDictionary first, which hasDictionary lets callers check.
     */
    DictionaryStore dictionary;
    String regionName = "";
    /**
     * Counters from tags 43, 44, 48, 49 and 50; pushCounters forwards counterAz, counterAA and
     * counterAB to EventCounters.
     */
    public int counterAx = 0;
    public int counterAy = 0;
    public int counterAz = 0;
    public int counterAA = 0;
    public int counterAB = 0;

    /**
     * Static values set from tags 71 and 72; like the other static options below, an absent tag
     * leaves the previous value for the whole process.
     */
    public static boolean flagH3;
    public static boolean flagI2;

    /**
     * paramJ and paramK2 come from tags 73 and 74.
     */
    public static int paramJ;

    public static int paramK2;

    public static int paramL;

    /**
     * keyFlagM and keyValueN are read from the keys defined in KeyConstants.
     */
    public static boolean keyFlagM;

    public static String keyValueN;

    /**
     * optionO and optionP come from tags 78 and 79, textQ to textU from tags 80 to 84, and optionV
     * and optionW from tags 85 and 86.
     */
    public static boolean optionO = false;

    public static boolean optionP = false;

    public static String textQ = "";

    public static String textR = "";

    public static String textS = "";

    public static String textT = "";

    public static String textU = "";

    public static boolean optionV = false;

    public static boolean optionW = false;


    public static final byte[] EMPTY_BYTES = new byte[] {};

    /**
     * The last table passed to applyServerParams, keyed by Integer tags; getMappedValue reads it
     * later, so it is null until the first applyServerParams call.
     */
    protected Hashtable params;
    /**
     * From tag 19; null when that tag is absent, which isCodeAllowed treats as allowing every
     * code.
     */
    protected Vector allowedCodes;

    /**
     * Single-bit masks; from 0x80 up they are short because 128 and above do not fit in a signed
     * byte.
     */
    static byte FLAG_BIT_1 = 0x0001;
    // 0x02
    static byte FLAG_BIT_2 = 0x0002;
    // 0x04
    static byte FLAG_BIT_4 = 0x0004;
    // 0x08
    static byte FLAG_BIT_8 = 0x0008;
    static byte FLAG_BIT_16 = 0x0010;
    // 0x20
    static byte FLAG_BIT_32 = 0x0020;

    // 0x40
    static byte FLAG_BIT_64 = 0x0040;
    // 0x80
    static short FLAG_BIT_128 = 0x0080;
    static short FLAG_BIT_256 = 0x0100;
    // 0x200
    static short FLAG_BIT_512 = 0x0200;
    // 0x400
    static short FLAG_BIT_1024 = 0x0400;

    /**
     * Created lazily by parseNews or getNews and then reused, so callers holding it see later
     * refills.
     */
    Vector news;

    /**
     * Cleared on every applyServerParams call and then set from the modeFour bit of tag 24;
     * hasOption returns it.
     */
    boolean optionEnabled;
    /** The file name of the driver's photo kept on the terminal (tag 61); empty for none. */
    public String photoFileName;
    /** The driver's guid for the driverapi photo URLs (tag 72). */
    public String driverGuid;
    /**
     * From tag 688 when present.
     */
    public String regionAc;
    /** The driver's full name (tag 65). */
    public String fio;
    /**
     * From tag 63; scoreVisible follows its sign.
     */
    public double score;
    /**
     * smallScreen is computed once by isSmallScreen and cached, with smallChecked marking that it
     * is valid.
     */
    boolean smallScreen = false;
    /**
     * From tag 9 through markReady; isReady returns it.
     */
    boolean ready;
    boolean smallChecked = false;

    /**
     * Milliseconds: tag 3 seconds times 1000 when tag 2 is true, otherwise 2000.
     */
    public int timeoutAa;
    /**
     * level and privileged are static and changed only through their setters.
     */
    private static int level;
    /**
     * Cache for getVersionString.
     */
    static String versionName;
    public static String password;
    public static String login;
    private static boolean privileged;
    /**
     * pushCounters compares currentVersion with this version to decide whether counter 100 is
     * sent.
     */
    public static final Version APP_VERSION = new Version("3.0.23");
    /**
     * Replaced by a Version parsed from tag 57; compareVersion uses it as the first operand.
     */
    public static Version currentVersion = Version.EMPTY;
    static ServerConfig instance;
    /**
     * Joined with dots by getVersionString.
     */
    public static int[] versionParts = {};
    public static final int ZERO = "".length() + "".length();
    /**
     * Guards config, configLoaded and dictionary across threads.
     */
    static final Object LOCK = new Object();
    /**
     * Becomes true after the first load attempt, whether it succeeded or failed.
     */
    static boolean configLoaded = false;
    static JSONObject config = null;
    public boolean scoreVisible;
    /**
     * Each of these is filled by applyServerParams from one tag and keeps its old value when the
     * tag is absent, for example countY from 60, countX from 59, codeX from 65, countW from 66,
     * photoHeight, photoWidth and photoSize from 68, 67 and 41, and ratio from 53 as a Double.
     */
    public int countY;
    public int countX;
    public int codeX;
    public int countW;
    public int photoHeight;
    public int photoWidth;
    public int photoSize;
    public int optionR;
    public double ratio;
    public int limitP;
    public int limitO;
    public int limitN;
    public int codeAg;
    public int levelAe;
    public boolean flagAj;
    public String versionAm;
    public String versionAn;
    public int limitM;
    public int counterAF = 0;
    public int counterAE = 0;
    public int counterAD = 0;

    /**
     * Becomes true on the first setServices call and stays true, even when the vector passed is
     * null.
     */
    boolean hasServices;
    Vector services;
    public int limitL;
    public int counterAC = 0;

    /**
     * Delegates to Version.compare with currentVersion first; pushCounters treats a result of 1 as
     * the condition for sending counter 100.
     */
    public static final int compareVersion(Version version) {
        return Version.compare(currentVersion, version);
    }

    /**
     * Joins versionParts with dots, so {3, 0, 23} gives "3.0.23", and caches the result in
     * versionName. The string is rebuilt only while StringUtils.isEmpty reports the cache empty,
     * so changes to versionParts after a non-empty string is cached are not reflected.
     */
    public static synchronized String getVersionString() {
        if (StringUtils.isEmpty(versionName)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < versionParts.length; i++) {
                if (i != 0)
                    sb.append(".");
                sb.append(versionParts[i]);
            }
            versionName = sb.toString();
        }
        return versionName;
    }

    /**
     * The terminal's description sent with the login (AuthPacket tag 5): device and Android version.
     */
    public static String getClientInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }

    /**
     * Takes the password first and the login second; both are stored in static fields shared by
     * the whole process.
     */
    public static void setCredentials(String password, String login) {
        ServerConfig.login = login;
        ServerConfig.password = password;
    }

    /**
     * Получить экземпляр конфигурации.
     * <p>
     * Класс реализует паттерн Singleton.
     */
    public static final synchronized ServerConfig getInstance() {
        // Synchronized on the class, so concurrent first calls get the same instance.
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;

    }

    /**
     * Reads the stored token before overwriting it, so ServiceManager.onDeviceTokenChanged
     * receives both the old and the new token. commit writes synchronously, so the new value is
     * stored before the callback runs.
     */
    public static void saveDeviceToken(Context context, String deviceToken) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String savedToken = prefs
                .getString("device_token", "");
        prefs.edit().putString("device_token", deviceToken)
                .commit();
        ServiceManager.getInstance().onDeviceTokenChanged(savedToken, deviceToken);
    }

    public static void setPrivileged(boolean priv) {
        privileged = priv;
    }

    public static void setLevel(int level) {
        ServerConfig.level = level;
    }

    public static int getLevel() {
        return level;
    }

    public static boolean isPrivileged() {
        return privileged;
    }

    /**
     * Reads only JSON already loaded by getConfigObject: before that first call config is null and
     * defaultValue is returned. A value that getString cannot convert raises JSONException, which
     * is reported, and defaultValue is returned. context is not used.
     */
    public String getConfigString(Context context, String optionName,
                                  String defaultValue) {
        String value = defaultValue;
        try {
            synchronized (LOCK) {
                if (config != null && config.has(optionName)) {
                    value = config.getString(optionName);
                }
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    /**
     * The first call, under LOCK, reads the asset whose name XorEncoder.xorEncode derives, joins
     * its lines, Base64-decodes the trimmed text, XOR-decodes the bytes and parses them as JSON.
     * Later calls skip the load and only look the option up. A present option that is not an
     * object is reported and gives null.
     */
    public final JSONObject getConfigObject(Context context, String optionName) {
        JSONObject value = null;
        synchronized (LOCK) {
            try {
                if (!configLoaded) {
                    try {
                        String n = XorEncoder.xorEncode(new byte[]{});
                        BufferedReader br =
                                new BufferedReader(new InputStreamReader(context.getResources().getAssets()
                                        .open(n)));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        br.close();

                        String config_str =
                                sb.toString().trim();
                        byte[] encodedConfig = Base642.decode(config_str);
                        String config_str_json =
                                XorEncoder.xorEncode(encodedConfig);
                        config = new JSONObject(config_str_json);
                        configLoaded = true;
                    } catch (Exception e) {
                        // configLoaded is set on failure too, so a bad asset is not retried;
                        // config stays null and every later lookup returns its default or null.
                        configLoaded = true;
                        ErrorReporter.report(e);
                        if (DebugFlags.isEnabled()) {
                            ErrorReporter2.reportError("Ошибка при инициализации параметров приложения", e);
                        }
                    }
                }
                if (config != null && config.has(optionName)) {
                    value = config.getJSONObject(optionName);
                }
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
            return value;
        }
    }

    /**
     * Turns the Base64 bytes into the option name with Base642.decodeToString, then looks the name
     * up as getConfigObject does.
     */
    public final JSONObject getEncodedConfigObject(Context context,
                                                   byte[] base64EncodedOptionName) {
        return getConfigObject(context,
                Base642.decodeToString(base64EncodedOptionName, true));
    }

    /**
     * Wraps the default SharedPreferences once and returns the same holder afterwards;
     * synchronized on the instance, so two first calls do not create two holders.
     */
    public synchronized PreferencesHolder getSettingsStore(Context context) {
        if (settingsStore == null) {
            settingsStore =
                    new PreferencesHolder(PreferenceManager
                    .getDefaultSharedPreferences(context));
        }
        return settingsStore;
    }

    /**
     * Requires loadDictionary to have run; the load runs under LOCK, so the dictionary cannot be
     * replaced partway through it.
     */
    public PrefsValues readPreferences(Context context,
                                       SharedPreferences preferences) {
        synchronized (LOCK) {
            return dictionary.load(context, preferences);
        }
    }

    /**
     * Unlike initTimeOffset, always overwrites the offset. resetTimers runs first, so the next
     * getServerTime starts with no earlier tick and no correction, and does not mistake the new
     * offset for a jump to undo.
     */
    public final void setTimeOffset(long timeOffset) {
        synchronized (timeLock) {
            resetTimers();
            this.timeOffset = timeOffset;
            markDirty();
        }
    }

    /**
     * Stores pparams and copies tagged values into fields, AppState, ClientState, TaxiService and
     * the default SharedPreferences. Each value must have the type its cast expects. Tags 8, 11,
     * 12, 14, 15, 16, 18 and 20 are read without a containsKey check, so a table missing any of
     * them makes unboxing throw NullPointerException partway through, after earlier fields have
     * already changed.
     */
    public void applyServerParams(Context context, Hashtable pparams) {
        this.params = pparams;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With tag 2 true, tag 3 is taken as seconds, so 5 gives timeoutAa 5000 ms. Otherwise
        // timeoutAa is 2000 ms and flagZ keeps any earlier true.
        if (params.containsKey(2)
                && ((Boolean) params.get(2)).booleanValue() == true) {
            flagZ = true;
            timeoutAa = ((Integer) params.get(3)).intValue() * 1000;
        } else {
            timeoutAa = 2000;
        }

        // initTimeOffset uses the server time only when no offset is set yet.
        if (params.containsKey(4)) {
            initTimeOffset(
                    ((Long) params.get(4)).longValue());
        }
        if (params.containsKey(4)) {
            initTimeOffset(
                    ((Long) params.get(4)).longValue());
        }

        if (params.containsKey(42))
            limitL = ((Integer) params.get(42)).intValue();
        if (params.containsKey(54))
            limitM = ((Integer) params.get(54)).intValue();

        if (params.containsKey(43))
            counterAx = ((Integer) params.get(43)).intValue();
        if (params.containsKey(44))
            counterAy = ((Integer) params.get(44)).intValue();
        if (params.containsKey(50))
            counterAB = ((Integer) params.get(50)).intValue();
        if (params.containsKey(49))
            counterAA = ((Integer) params.get(49)).intValue();
        if (params.containsKey(51))
            counterAC = ((Integer) params.get(51)).intValue();
        if (params.containsKey(52))
            counterAD = (((Integer) params.get(52))).intValue();
        if (params.containsKey(55))
            counterAE = ((Integer) params.get(55)).intValue();
        if (params.containsKey(48))
            counterAz = ((Integer) params.get(48)).intValue();
        if (params.containsKey(45))
            limitN = ((Integer) params.get(45)).intValue();
        if (params.containsKey(46))
            limitO = ((Integer) params.get(46)).intValue();
        if (params.containsKey(47))
            limitP = ((Integer) params.get(47)).intValue();
        if (params.containsKey(53))
            ratio = ((Double) params.get(53)).doubleValue();
        if (params.containsKey(56))
            counterAF = ((Integer) params.get(56)).intValue();

        // Changing currentVersion changes compareVersion, and with it whether pushCounters sends
        // counter 100.
        if (params.containsKey(57)) {
            versionAn = (String) params.get(57);
            currentVersion = new Version(versionAn);
        }

        // The values of tags -4 and 7 are passed on exactly as read, which is null when a tag is
        // absent.
        Vector cats = (Vector) params.get((-4));
        AppState.getInstance().setCategories(cats);
        if (params.containsKey(5))
            AppState.getInstance().setRegions((Hashtable) params.get(5));
        Vector couriers_params = (Vector) params.get((7));
        AppState.getInstance().setCourierParams(couriers_params);
        AppState.getInstance().setEnabled(((Boolean) params.get((8))).booleanValue());
        AppState.getInstance().setMode(((Byte) params.get((11))).byteValue());
        AppState.getInstance().setRate(((Double) params.get((12))).doubleValue());
        if (params.containsKey(13)) {
            prefs.edit()
                    .putString("servers",
                            (String)
                                    params.get((13))).commit();
        }
        if (params.containsKey(9)) {
            boolean ready =
                    ((Boolean) params.get((9))).booleanValue();
            markReady(ready);
        }
        if (params.containsKey(10)) {
            setRegionName((String)
                    params.get((10)));
        }

        // Tags 14 to 16 can only hide the servers, login and password fields: a false value writes
        // nothing, so an earlier hide stays in the preferences.
        boolean servers_field_invisible = ((Boolean) params.get((14))).booleanValue();
        if (servers_field_invisible)
            prefs.edit()
                    .putBoolean(
                            "servers_is_visible",
                            false).commit();
        boolean login_field_invisible =
                ((Boolean) params.get((15))).booleanValue();
        if (login_field_invisible)
            prefs.edit()
                    .putBoolean(
                            "login_is_visible",
                            false).commit();
        boolean password_field_invisible =
                ((Boolean) params.get((16))).booleanValue();
        if (password_field_invisible)
            prefs.edit()
                    .putBoolean(
                            "password_is_visible",
                            false).commit();

        // flagA is true only when bit 0x200 is set in the short from tag 20.
        short flags =
                ((Short) params.get((20))).shortValue();
        flagA =
                hasFlag(flags, FLAG_BIT_512);
        if (params.containsKey(21)) {
            // ci is split starting from the low byte: 0x01020304 gives byteG 4, byteF 3, byteE 2
            // and byteD 1.
            int ci =
                    ((Integer) params.get((21))).intValue();
            byteG =
                    (byte) (ci & 255);
            byteF =
                    (byte) ((ci >> 8) & 255);
            byteE =
                    (byte) ((ci >> 16) & 255);
            byteD =
                    (byte) ((ci >> 24) & 255);
        }
        // optionEnabled is cleared first, so a table without tag 24 turns it off. With the tag
        // present, its modeOne and modeTwo bits go to ConfigWriter and its modeFour bit sets
        // optionEnabled.
        optionEnabled = false;
        if (params.containsKey(24)) {
            short withoutServices =
                    ((Short) params.get((24))).shortValue();
            ConfigWriter.setFlags(PacketDecoder.hasFlag(withoutServices, PacketDecoder.modeOne),
                    PacketDecoder.hasFlag(withoutServices, PacketDecoder.modeTwo));
            optionEnabled = PacketDecoder.hasFlag(withoutServices, PacketDecoder.modeFour);
        }
        ClientState.getInstance(context).refresh();
        // Tag 18 is in seconds and pollInterval in milliseconds, so 30 gives 30000.
        TaxiService.pollInterval =
                ((Integer) params.get((18))).intValue() * 1000;
        allowedCodes = ((Vector) params.get((19)));
        if (params.containsKey(28))
            flagH = ((Boolean) params.get((28))).booleanValue();
        if (params.containsKey(29))
            flagI = ((Boolean) params.get((29))).booleanValue();
        if (params.containsKey(30))
            flagJ = ((Boolean) params.get((30))).booleanValue();
        if (params.containsKey(31))
            flagK = ((Boolean) params.get((31))).booleanValue();
        // When tag 32 is absent, optionR falls back to 0 instead of keeping its old value.
        if (params.containsKey(32))
            optionR = ((Integer) params.get((32))).intValue();
        else
            optionR = 0;

        if (params.containsKey(40))
            textS2 = ((String) params.get((40)));
        if (params.containsKey(41))
            photoSize = ((Integer) params.get((41))).intValue();

        if (params.containsKey(67)) {
            photoWidth = ((Integer) params.get((67))).intValue();
        }

        if (params.containsKey(68)) {
            photoHeight = ((Integer) params.get((68))).intValue();
        }
        if (params.containsKey(66)) {
            countW = ((Integer) params.get((66))).intValue();
        }
        if (params.containsKey(65)) {
            codeX = ((Integer) params.get((65))).intValue();
        }
        if (params.containsKey(60)) {
            countY = ((Integer) params.get((60))).intValue();
        }
        if (params.containsKey(59)) {
            countX = ((Integer) params.get((59))).intValue();
        }
        if (params.containsKey(69)) {
            // driverGuid is taken from tag 69, regionAc from tag 688, photoFileName from tag 58
            // and fio from tag 62.
            driverGuid =
                    ((String) params.get((69)));
        }
        if (params.containsKey(688)) {
            regionAc =
                    ((String) params.get((688)));
        }
        if (params.containsKey(58)) {
            photoFileName =
                    ((String) params.get((58)));
        } else {
            photoFileName = "";
        }
        if (params.containsKey(62)) {
            fio =
                    ((String) params.get((62)));
        }
        if (params.containsKey(61)) {
            codeAg = ((Integer) params.get((61))).intValue();
        }
        // A negative score hides it: scoreVisible is true only for score >= 0, so -1 hides the
        // score and 0 shows it.
        if (params.containsKey(63)) {
            score = ((Double) params.get((63))).doubleValue();
            scoreVisible =
                    score < 0 ? false : true;
        }
        if (params.containsKey(64)) {
            levelAe = ((Integer) params.get((64))).intValue();
        }
        if (params.containsKey(70)) {
            sessionId = "" + ((Integer) params.get((70))).intValue();
        }
        if (params.containsKey(71)) {
            flagH3 = ((Boolean) params.get((71))).booleanValue();
        }
        if (params.containsKey(72)) {
            flagI2 = ((Boolean) params.get((72))).booleanValue();
        }

        if (params.containsKey(73)) {
            paramJ = ((Integer) params.get(73)).intValue();
        }
        if (params.containsKey(74)) {
            paramK2 = ((Integer) params.get(74)).intValue();
        }
        if (params.containsKey(KeyConstants.FLAG_KEY)) {
            keyFlagM = ((Boolean) params.get(KeyConstants.FLAG_KEY)).booleanValue();
        }
        if (params.containsKey(KeyConstants.VALUE_KEY)) {
            keyValueN = ((String) params.get(KeyConstants.VALUE_KEY));
        }
        if (params.containsKey(78)) {
            optionO = ((Boolean) params.get(78)).booleanValue();
        }
        if (params.containsKey(79)) {
            optionP = ((Boolean) params.get(79)).booleanValue();
        }
        if (params.containsKey(80)) {
            textQ = ((String) params.get(80));
        }
        if (params.containsKey(81)) {
            textR = ((String) params.get(81));
        }
        if (params.containsKey(82)) {
            textS = ((String) params.get(82));
        }
        if (params.containsKey(83)) {
            textT = ((String) params.get(83));
        }
        if (params.containsKey(84)) {
            textU = ((String) params.get(84));
        }
        if (params.containsKey(85)) {
            optionV = ((Boolean) params.get(85));
        }
        if (params.containsKey(86)) {
            optionW = ((Boolean) params.get(86));
        }
        // requireGps is replaced only when the table carries the PacketTypes.CONFIG_REQUIRE_GPS
        // key.
        if (params.containsKey(PacketTypes.CONFIG_REQUIRE_GPS)) {
            requireGps = ((Boolean) params.get(PacketTypes.CONFIG_REQUIRE_GPS));
        }

    }

    /**
     * Builds the store from the JSON array under LOCK. On JSONException it reports the error and
     * installs an empty DictionaryStore, so dictionary is non-null afterwards in both cases.
     * context is not used.
     */
    public void loadDictionary(Context context,
                               JSONArray dictionary_params) {
        synchronized (LOCK) {
            try {
                dictionary = new DictionaryStore(dictionary_params);
            } catch (JSONException e) {
                ErrorReporter.report(e);
                dictionary = new DictionaryStore();
            }
        }
    }

    void setRegionName(String pregionName) {
        regionName = pregionName;
    }

    public void setServices(Vector services) {
        this.services = services;
        hasServices = true;
    }

    void markReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Converts order_code with CommandCodes.toCode and accepts it when allowedCodes is null, or
     * holds either that int or its value cast to a signed byte. For example, 200 also matches an
     * entry of -56. contains compares boxed Integers, so entries of another boxed type never
     * match.
     */
    public boolean isCodeAllowed(int order_code) {
        int shortCode;
        shortCode = CommandCodes.toCode(order_code);
        return allowedCodes == null
                || allowedCodes.contains(shortCode) || allowedCodes.contains(((int) (byte) shortCode));
    }

    /**
     * Reads only config already loaded by getConfigObject. Returns defaultValue when nothing is
     * loaded, when the option is missing, or when getBoolean throws JSONException, which is
     * reported.
     */
    public boolean getConfigBoolean(Context context, String optionName,
                                    boolean defaultValue) {
        boolean value = defaultValue;
        try {
            synchronized (LOCK) {
                if (config != null && config.has(optionName)) {
                    value = config.getBoolean(optionName);
                }
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    /**
     * True only when every bit of flag is also set in flags: flags 0x0300 with flag 0x0200 gives
     * true, and with flag 0x0401 gives false.
     */
    final boolean hasFlag(short flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Maps q to a parameter tag: 1 to 35, 2 to 36, 3 to 37, 4 to 38 and 6 to 39; any other q reads
     * tag 0. It returns 0 when the tag is absent, and it requires applyServerParams to have set
     * params.
     */
    public int getMappedValue(int q) {
        int paramId = 0;
        switch (q) {
            case 1:
                paramId = 35;
                break;
            case 2:
                paramId = 36;
                break;
            case 3:
                paramId = 37;
                break;
            case 4:
                paramId = 38;
                break;
            case 6:
                paramId = 39;
                break;
            default:
                break;
        }
        int value = 0;
        if (params.containsKey(paramId)) {
            value = ((Integer) params.get((paramId))).intValue();
        }
        return value;
    }

    /**
     * Sets the offset only while it is 0, so repeated calls keep the first value; getServerTime
     * relies on this to put back lastOffset only after the offset was zeroed.
     */
    public final void initTimeOffset(long serverTime) {
        synchronized (timeLock) {
            if (timeOffset == 0) {
                timeOffset = serverTime;
            }
            markDirty();
        }
    }

    /**
     * Requires loadDictionary to have run; it saves under LOCK, like readPreferences.
     */
    public void writePreferences(Context context,
                                 SharedPreferences preferences) {
        synchronized (LOCK) {
            dictionary.save(context, preferences);
        }
    }

    /**
     * Refills the shared news vector in place, so a Vector returned earlier by getNews sees the
     * new items. Empty input leaves it empty, and if a JSONException occurs partway through, the
     * messages parsed before it remain.
     */
    public void parseNews(String newsJson) {
        if (news == null) {
            news = new Vector();
        } else {
            news.clear();
        }
        try {
            if (!StringUtils.isEmpty(newsJson)) {
                JSONArray jsonArray = JsonUtils.parseArray(newsJson);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        news.add(ServerMessage.fromJson(json));
                    }
                }
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Reads the screen_type string resource once and caches whether it equals "small", ignoring
     * case; later calls return the cached answer for any context.
     */
    public boolean isSmallScreen(Context context) {
        if (smallChecked)
            return smallScreen;
        smallChecked = true;
        String type =
                ("" + (context.getResources().getString((ru.calbeto.taxi.driver.maxima.org338.disp2.R.string.screen_type))));
        smallScreen = type.equalsIgnoreCase("small");
        return smallScreen;

    }

    public boolean hasOption() {
        return optionEnabled;
    }

    public final synchronized void markDirty() {
        dirty = true;
    }

    /**
     * Zeroing lastTick and lastCheck turns off both jump checks in the next getServerTime, which
     * then only records new baselines.
     */
    public final void resetTimers() {
        lastTick = 0;
        lastCheck = 0;
        lastOffset = 0;
        accumulatedOffset = 0;
    }

    public final long getTimeOffset() {
        synchronized (timeLock) {
            return timeOffset;
        }
    }

    /**
     * Adds timeOffset and accumulatedOffset to System.currentTimeMillis. A local gap of more than
     * 300000 ms since the previous call, in either direction, is subtracted into accumulatedOffset
     * so the result continues from the last tick. For example, lastTick 1000000 and now 1400000
     * add -400000, and this call returns 1000000 plus the offsets. A pause longer than five
     * minutes between calls counts as such a gap too.
     */
    public long getServerTime() {
        long serverTime;
        long currentTime;

        currentTime = System.currentTimeMillis();
        // a jump of the local clock is compensated; a jump of the server offset restores the previous one
        boolean changed = false;
        if (lastTick > 0
                && Math.abs(currentTime - lastTick) > 300 * 1000) { // 5 minutes
            changed = true;
            accumulatedOffset += lastTick - currentTime;
        }
        lastTick = currentTime;
        serverTime = currentTime + getTimeOffset();

        // Runs only when no local gap was found, so a change here comes from timeOffset.
        // initTimeOffset writes lastOffset back only if the offset is now 0, and this call still
        // returns the value computed with the current offset.
        if (lastCheck > 0
                && Math.abs(serverTime - lastCheck) > 300 * 1000 && !changed) {
            initTimeOffset(lastOffset);
        }
        lastCheck = serverTime;
        // lastOffset is read after any restore, so it holds the offset the next call compares
        // against.
        lastOffset = getTimeOffset();

        return serverTime + accumulatedOffset;
    }

    public boolean isReady() {
        return ready;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getNoValue() {
        return -1;
    }

    /**
     * Copies the server counters into EventCounters: counterAB to 89, counterAA to 88, counterAC
     * to 90, counterAD to 91 and counterAz to 87. counterAE goes to 100 only when
     * compareVersion(APP_VERSION) returns 1, which depends on currentVersion from tag 57;
     * otherwise counter 100 keeps its value.
     */
    public void pushCounters() {
        int autoBadge =
                counterAB;
        int manualBadge = counterAA;
        EventCounters.getInstance().setValue(89,
                autoBadge);
        EventCounters.getInstance().setValue(88,
                manualBadge);
        int autoOrders =
                counterAC;
        EventCounters.getInstance().setValue(90, autoOrders);
        int manualOrders = counterAD;
        EventCounters.getInstance().setValue(91, manualOrders);
        int autoRejects =
                counterAE;
        int manualRejects = counterAz;
        EventCounters.getInstance().setValue(87,
                manualRejects);
        if (compareVersion(APP_VERSION) == 1) {
            EventCounters.getInstance().setValue(100, autoRejects);
        }
    }

    /**
     * True only after loadDictionary has run and the store reports itself loaded; checked under
     * LOCK like the other dictionary accesses.
     */
    public boolean hasDictionary() {
        synchronized (LOCK) {
            return dictionary != null && dictionary.isLoaded();
        }
    }

    public Vector getServices() {
        return services;
    }

    public boolean hasServices() {
        return hasServices;
    }

    /**
     * Never returns null: creates the vector if needed, and parseNews later refills the same
     * instance.
     */
    public Vector getNews() {
        if (news == null)
            news = new Vector();
        return news;
    }
}
