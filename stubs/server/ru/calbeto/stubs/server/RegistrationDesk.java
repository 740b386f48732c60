/*
 * Stand-in for the registration service of the dispatch server (stubs/, not the app's code):
 * POST /driverapi/register with an AES-encrypted "data=" body, answered with an AES-encrypted JSON
 * reply (the key and IV the app's ServerRequest and RegistrationController use). It walks each
 * candidate through the steps of stubs/server/registration.json, checks the values sent for a step
 * (required ones, a field's pattern, a JPEG photo) and answers an error for a bad one, goes back a
 * step on cancel (and cancels the registration on the first step), keeps the last step under review
 * with a periodical repeat request, and once the reviewer approved the candidate (approve, the
 * stand-in's reviewer desk) answers the next repeat with the new account (named by the form's
 * surname and name), which the dispatch stand-in then accepts. GET /driverapi/offer serves the
 * web step's page. No licence logic.
 */
package ru.calbeto.stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationDesk {
    static final String KEY = "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz";
    static final String IV = "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4";
    static final int SUCCESS = 1;
    static final int CANCEL = 2;

    /** One candidate: the step shown (0-based) and the values sent so far. */
    static final class Candidate {
        int step;
        boolean approved;
        final Map<String, String> values = new HashMap<>();
    }

    private final DispatchServer server;
    private final JSONObject data;
    private final JSONArray steps;
    private final Map<String, Candidate> candidates = new ConcurrentHashMap<>();
    private static final Map<DispatchServer, RegistrationDesk> desks = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    private int counter;

    private RegistrationDesk(final DispatchServer server, final JSONObject data) throws JSONException {
        this.server = server;
        this.data = data;
        this.steps = data.getJSONArray("steps");
    }

    static void install(final DispatchServer server) {
        final JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/registration.json")), StandardCharsets.UTF_8));
        } catch (final Exception e) {
            System.out.println("registration desk: no stubs/server/registration.json (" + e + ")");
            return;
        }
        final RegistrationDesk desk;
        try {
            desk = new RegistrationDesk(server, data);
        } catch (final JSONException e) {
            System.out.println("registration desk: " + e);
            return;
        }
        desks.put(server, desk);
        server.onHttp("/driverapi/register", request -> {
            try {
                return desk.seal(desk.answer(open(request.param("data"))));
            } catch (final JSONException e) {
                throw new java.io.IOException(e);
            }
        });
        server.onHttp("/driverapi/offer", request -> data.optString("offer_page").getBytes(StandardCharsets.UTF_8));
    }

    /** The reviewer accepts the candidate's form: its next repeat request gets the new account. */
    public static void approve(final DispatchServer server, final String uid) {
        final Candidate candidate = desks.get(server).candidates.get(uid);
        if (candidate != null) {
            candidate.approved = true;
        }
    }

    private static Cipher cipher(final int mode) throws java.io.IOException {
        try {
            final byte[] key = new byte[32];
            final byte[] iv = new byte[16];
            final byte[] k = KEY.getBytes(StandardCharsets.UTF_8);
            final byte[] v = IV.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(k, 0, key, 0, Math.min(key.length, k.length));
            System.arraycopy(v, 0, iv, 0, Math.min(iv.length, v.length));
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (final java.security.GeneralSecurityException e) {
            throw new java.io.IOException(e);
        }
    }

    /** The request's "key=value" lines, decrypted; the values the app URL-encoded are decoded. */
    public static Map<String, String> open(final String body) throws java.io.IOException {
        final Map<String, String> params = new HashMap<>();
        try {
            final byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(body == null ? "" : body));
            for (final String line : new String(plain, StandardCharsets.UTF_8).split("\n")) {
                final int eq = line.indexOf('=');
                if (eq > 0) {
                    params.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (final java.security.GeneralSecurityException | IllegalArgumentException e) {
            params.put("method", "");
        }
        System.out.println("register <- " + params.getOrDefault("method", "") + " " + params.getOrDefault("uid", "")
                + " step " + params.getOrDefault("step", "") + " action " + params.getOrDefault("action", ""));
        return params;
    }

    private byte[] seal(final JSONObject reply) throws java.io.IOException {
        try {
            final byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(reply.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encode(sealed);
        } catch (final java.security.GeneralSecurityException e) {
            throw new java.io.IOException(e);
        }
    }

    private static String decode(final String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static JSONObject error(final String message) throws JSONException {
        return new JSONObject().put("result", "ERROR").put("message", message);
    }

    private static JSONObject ok(final JSONObject data) throws JSONException {
        return new JSONObject().put("result", "OK").put("data", data);
    }

    private synchronized JSONObject answer(final Map<String, String> params) throws JSONException {
        final String method = params.getOrDefault("method", "");
        String uid = params.getOrDefault("uid", "");
        if (method.equals("init")) {
            if (!candidates.containsKey(uid)) {
                uid = "c" + (++counter);
                candidates.put(uid, new Candidate());
            }
            return ok(screen(uid).put("candidat_info", new JSONObject().put("uid", uid)));
        }
        final Candidate candidate = candidates.get(uid);
        if (candidate == null) {
            return error("Неизвестная анкета: " + uid);
        }
        if (!params.getOrDefault("step", "").equals("" + (candidate.step + 1))) {
            return error("Шаг " + params.get("step") + " уже пройден");
        }
        final JSONObject step = steps.getJSONObject(candidate.step);
        if (method.equals("sr_repeat")) {
            if (!step.has("review")) {
                return error("Анкета не на проверке");
            }
            if (!candidate.approved) {
                return ok(new JSONObject());
            }
            final String login = candidate.values.get(data.getString("login"));
            final String password = String.format("%06d", Math.abs(uid.hashCode() * 7919L) % 1000000);
            server.addAccount(login, password);
            server.drivers.driver(login).name = candidate.values.get("surname") + " " + candidate.values.get("name");
            candidates.remove(uid);
            return ok(new JSONObject().put("reg_complited", new JSONObject().put("login", login).put("password", password)));
        }
        if (params.getOrDefault("action", "").equals("" + CANCEL)) {
            if (candidate.step == 0) {
                candidates.remove(uid);
                return ok(new JSONObject().put("reg_canceled", true));
            }
            candidate.step--;
            return ok(screen(uid));
        }
        final String refused = check(step, method, params, candidate);
        if (refused != null) {
            return error(refused);
        }
        candidate.step++;
        final JSONObject next = screen(uid);
        final JSONObject nextStep = steps.getJSONObject(candidate.step);
        if (nextStep.has("review")) {
            next.put("repeat_request", new JSONObject().put("uid", uid).put("command", "review")
                    .put("process", 1).put("step", candidate.step + 1).put("is_repeat", true)
                    .put("rtype", "periodical").put("interval", nextStep.getInt("review")));
        }
        return ok(next);
    }

    /** Null when the values sent fit the step (and are kept), else the error text. */
    private static String check(final JSONObject step, final String method, final Map<String, String> params, final Candidate candidate)
            throws JSONException {
        final JSONObject info = step.getJSONObject("info");
        switch (step.getString("view_type")) {
            case "field": {
                final String value = decode(params.get("value"));
                if (!method.equals("sr_single_value") || (info.optInt("allow_empty") != 1 && value.isEmpty())
                        || !value.matches(step.optString("check", ".*"))) {
                    return step.getString("error");
                }
                candidate.values.put(info.getString("id"), value);
                return null;
            }
            case "list": {
                final Map<String, String> sent = new HashMap<>();
                final int count = Integer.parseInt(params.getOrDefault("count", "0"));
                for (int i = 0; i < count; i++) {
                    final String item = decode(params.get("item" + i));
                    final int colon = item.indexOf(':');
                    sent.put(item.substring(0, Math.max(colon, 0)), item.substring(colon + 1));
                }
                final JSONArray items = info.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    final JSONObject item = items.getJSONObject(i);
                    final String value = sent.getOrDefault(item.getString("id"), "");
                    if (item.optBoolean("disallow_empty") && value.trim().isEmpty()) {
                        return step.getString("error") + item.getString("name");
                    }
                }
                candidate.values.putAll(sent);
                return null;
            }
            case "photo": {
                final byte[] photo = Base64.getMimeDecoder().decode(decode(params.get("photo")));
                if (photo.length < 2 || (photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8) {
                    return step.getString("error");
                }
                candidate.values.put(info.getString("id"), photo.length + " bytes");
                return null;
            }
            default:
                return method.equals("sr_text_action") ? null : "Неверный запрос " + method;
        }
    }

    /** The candidate's current step as the screen the app parses, with the values it sent before. */
    private JSONObject screen(final String uid) throws JSONException {
        final int index = candidates.get(uid).step;
        final JSONObject screen = new JSONObject(steps.getJSONObject(index).toString());
        screen.put("uid", uid).put("process", 1).put("step", index + 1).put("success_id", SUCCESS).put("cancel_id", CANCEL);
        final JSONObject info = screen.getJSONObject("info");
        final Map<String, String> values = candidates.get(uid).values;
        if (screen.getString("view_type").equals("field") && values.containsKey(info.getString("id"))) {
            info.put("val", values.get(info.getString("id")));
        }
        for (int i = 0; info.has("items") && i < info.getJSONArray("items").length(); i++) {
            final JSONObject item = info.getJSONArray("items").getJSONObject(i);
            if (values.containsKey(item.getString("id"))) {
                item.put("default", values.get(item.getString("id")));
            }
        }
        if (info.has("url")) {
            info.put("url", "http://127.0.0.1:" + server.getPort() + info.getString("url"));
        }
        return screen;
    }
}
