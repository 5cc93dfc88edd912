// Stand-in for the game's SDK server (a game's server cannot be had here): one process on
// 127.0.0.1, on the port that hwsdk.properties gives, answering every *.action path that the SDK's
// http/handler classes post to. Accounts, tokens, bindings, passwords, orders and purchases are
// kept in memory; each signed request's ticket is checked with the SDK's key setting. Debug
// addresses (under /test/) and release addresses reach the same server.
// Start it on its own: mvn -q compile exec:java -Dexec.mainClass=standin.SdkServer -Dexec.classpathScope=test
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public final class SdkServer {
    public static final int BAD_TICKET = 10001;
    public static final int BAD_TOKEN = 11001;
    public static final int ACCOUNT_BANNED = 11002;
    public static final int NOT_LOGGED_IN = 11003;
    public static final int USERNAME_TAKEN = 11004;
    public static final int DEVICE_BANNED = 12002;
    public static final int NOT_BOUND = 12003;
    public static final int BOUND_ELSEWHERE = 12004;
    public static final int TYPE_ALREADY_BOUND = 12005;
    public static final int BAD_PASSWORD = 13001;
    public static final int WRONG_OLD_PASSWORD = 13002;
    public static final int BAD_PURCHASE = 13003;
    public static final int ALREADY_CREDITED = 13005;
    public static final int ALREADY_REWARDED = 13006;

    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList("firstActive", "getGuests", "setPwd",
            "createOrder", "googlePay", "googlePreReg", "dsfBind", "dsfUnBind", "getPidOfDsf", "dsfLogin", "dsfLoginBind",
            "tokenLogin", "newPlayerLogin", "quickLogin", "dsfBindLogin", "v2/commonRegist", "v2/userNameExist"));
    private static SdkServer running;

    private final String key = StandInHttp.setting("hwsdk.properties", "server.md5Key");
    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> orders = new HashMap<>();
    private final Set<String> credited = new HashSet<>();
    private final Set<String> rewarded = new HashSet<>();
    private final Set<String> bannedDevices = new HashSet<>();
    private final Map<String, String[]> roles = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int nextUserId = 100001;
    private int nextOrderId = 1;

    /** One account: its bindings are {type, dsfUid, nickname}. */
    private static final class Account {
        String userId;
        String uniqueId = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString().replace("-", "");
        String device;
        String username;
        String password;
        long ts = System.currentTimeMillis();
        boolean banned;
        final List<String[]> bindings = new ArrayList<>();
    }

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once in this process, on the port of the settings. */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) {
            running = new SdkServer(Integer.parseInt(StandInHttp.setting("hwsdk.properties", "server.port")));
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("SDK server stand-in on 127.0.0.1:" + StandInHttp.setting("hwsdk.properties", "server.port"));
    }

    // ---- what the run sets and reads ----

    public synchronized void ban(String userId) {
        accounts.get(userId).banned = true;
    }

    public synchronized void banDevice(String device) {
        bannedDevices.add(device);
    }

    /** The game role of a user, which getPidOfDsf reports for friends bound to that user. */
    public synchronized void setRole(String userId, String playerId, String roleName, int level) {
        roles.put(userId, new String[]{playerId, roleName, String.valueOf(level)});
    }

    /** Every request received on that action (e.g. "log", "firstActive"), oldest first. */
    public synchronized List<Map<String, String>> received(String action) {
        List<Map<String, String>> list = received.get(action);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public synchronized boolean hasPassword(String userId) {
        return accounts.get(userId).password != null;
    }

    public synchronized List<String> bindingTypes(String userId) {
        List<String> types = new ArrayList<>();
        for (String[] binding : accounts.get(userId).bindings) {
            types.add(binding[0]);
        }
        return types;
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/test/")) {
            path = path.substring("/test".length());
        }
        try {
            if (path.startsWith("/page/")) {
                StandInHttp.page(exchange, path.substring("/page/".length()), "Served by the SDK server stand-in for game "
                        + exchange.getRequestURI().getQuery());
                return;
            }
            if (!path.endsWith(".action")) {
                StandInHttp.reply(exchange, 404, "text/plain", "not found".getBytes());
                return;
            }
            String action = path.substring(1, path.length() - ".action".length());
            Map<String, String> params = StandInHttp.params(exchange);
            synchronized (this) {
                List<Map<String, String>> list = received.get(action);
                if (list == null) {
                    received.put(action, list = new ArrayList<>());
                }
                list.add(params);
            }
            if ("aliveCheck".equals(action)) {
                StandInHttp.reply(exchange, 200, "text/plain", "Keep-Alive".getBytes());
                return;
            }
            JSONObject reply;
            if (SIGNED.contains(action) && !ticketOk(params)) {
                reply = fail(BAD_TICKET, "ticket error");
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                synchronized (this) {
                    reply = answer(action, params, host);
                }
            }
            if (reply == null) {
                StandInHttp.reply(exchange, 404, "text/plain", "not found".getBytes());
            } else {
                StandInHttp.json(exchange, reply);
            }
        } catch (JSONException e) {
            StandInHttp.reply(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes());
        }
    }

    /** The SDK's signature: the values sorted by key, the key appended, MD5 in lower-case hex. */
    private boolean ticketOk(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String ticket = sorted.remove("ticket");
        StringBuilder text = new StringBuilder();
        for (String value : sorted.values()) {
            text.append(value);
        }
        return ticket != null && ticket.equals(StandInHttp.md5(text.append(key).toString()));
    }

    private JSONObject answer(String action, Map<String, String> p, String host) throws JSONException {
        switch (action) {
            case "firstActive":
            case "log":
            case "error":
                return new JSONObject().put("code", 1);
            case "queryTime":
                return new JSONObject().put("code", 1).put("message", String.valueOf(System.currentTimeMillis()));
            case "privacyUrl":
            case "helpUrl":
                String page = "privacyUrl".equals(action) ? "privacy" : "help";
                return new JSONObject().put("state", 1).put("url", "http://" + host + "/page/" + page + "?gameId="
                        + p.get("gameId") + "&language=" + p.get("language"));
            case "quickLogin":
            case "newPlayerLogin":
                if (bannedDevices.contains(p.get("device"))) {
                    return fail(DEVICE_BANNED, "device banned");
                }
                return ok(user(newAccount(p.get("device"))));
            case "tokenLogin":
            case "dsfBindLogin":
                return login(p.get("userId"), p.get("accessToken"), p.get("device"));
            case "setPwd":
                return setPassword(p);
            case "dsfLogin": {
                Account account = boundTo(p.get("type"), p.get("dsfUid"));
                if (account == null) {
                    return fail(NOT_BOUND, "not bound");
                }
                return account.banned ? fail(ACCOUNT_BANNED, "account banned") : ok(user(account));
            }
            case "dsfLoginBind": {
                if (boundTo(p.get("type"), p.get("dsfUid")) != null) {
                    return fail(BOUND_ELSEWHERE, "already bound to another account");
                }
                Account account = newAccount(p.get("device"));
                account.bindings.add(new String[]{p.get("type"), p.get("dsfUid"), p.get("nickname")});
                return ok(user(account));
            }
            case "dsfBind":
                return bind(p);
            case "dsfUnBind":
                return unbind(p);
            case "getGuests":
                return guests(p.get("device"));
            case "getPidOfDsf":
                return playersOf(p.get("dsfList"));
            case "createOrder":
                return createOrder(p);
            case "googlePay":
                return credit(p);
            case "googlePreReg":
                return reward(p);
            case "v2/commonRegist":
                return register(p);
            case "v2/userNameExist":
                return new JSONObject().put("code", findByUsername(p.get("username")) == null ? 1 : USERNAME_TAKEN);
            default:
                return null;
        }
    }

    private Account newAccount(String device) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.device = device;
        accounts.put(account.userId, account);
        return account;
    }

    private JSONObject login(String userId, String token, String device) throws JSONException {
        Account account = accounts.get(userId);
        if (account == null || !account.token.equals(token)) {
            return fail(BAD_TOKEN, "user or token is wrong");
        }
        if (account.banned) {
            return fail(ACCOUNT_BANNED, "account banned");
        }
        if (bannedDevices.contains(device)) {
            return fail(DEVICE_BANNED, "device banned");
        }
        return ok(user(account));
    }

    private JSONObject setPassword(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("pid"));
        if (account == null || !account.token.equals(p.get("accessToken"))) {
            return fail(BAD_TOKEN, "user or token is wrong");
        }
        String newPwd = p.get("newPwd");
        if (newPwd == null || !newPwd.matches("\\d{6}")) {
            return fail(BAD_PASSWORD, "the password must be 6 digits");
        }
        if (account.password != null && !account.password.equals(p.get("oldPwd"))) {
            return fail(WRONG_OLD_PASSWORD, "the old password is wrong");
        }
        account.password = newPwd;
        return ok(user(account)).put("message", "password saved");
    }

    private Account boundTo(String type, String dsfUid) {
        for (Account account : accounts.values()) {
            for (String[] binding : account.bindings) {
                if (binding[0].equals(type) && binding[1].equals(dsfUid)) {
                    return account;
                }
            }
        }
        return null;
    }

    private JSONObject bind(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("userId"));
        if (account == null) {
            return fail(NOT_LOGGED_IN, "nobody is logged in");
        }
        Account owner = boundTo(p.get("type"), p.get("dsfUid"));
        if (owner != null && owner != account) {
            return fail(BOUND_ELSEWHERE, "already bound to another account");
        }
        for (String[] binding : account.bindings) {
            if (binding[0].equals(p.get("type"))) {
                return fail(TYPE_ALREADY_BOUND, "an account of this type is already bound");
            }
        }
        account.bindings.add(new String[]{p.get("type"), p.get("dsfUid"), p.get("nickname")});
        return ok(user(account));
    }

    private JSONObject unbind(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("userId"));
        if (account == null) {
            return fail(NOT_LOGGED_IN, "nobody is logged in");
        }
        for (Iterator<String[]> it = account.bindings.iterator(); it.hasNext(); ) {
            String[] binding = it.next();
            if (binding[0].equals(p.get("type")) && (p.get("dsfUid").isEmpty() || binding[1].equals(p.get("dsfUid")))) {
                it.remove();
                return ok(user(account));
            }
        }
        return fail(NOT_BOUND, "not bound");
    }

    private JSONObject guests(String device) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account account : accounts.values()) {
            if (account.bindings.isEmpty() && account.device != null && account.device.equals(device)) {
                list.put(user(account).put("hasPwd", account.password != null));
            }
        }
        return ok(null).put("data", list);
    }

    private JSONObject playersOf(String dsfList) throws JSONException {
        JSONObject data = new JSONObject();
        String ids = dsfList == null ? "" : dsfList.replaceAll("^\\[|]$", "");
        for (String dsfUid : ids.split(",\\s*")) {
            Account account = boundTo("facebook", dsfUid);
            if (account == null) {
                continue;
            }
            String[] role = roles.get(account.userId);
            JSONObject player = new JSONObject().put("userId", Integer.parseInt(account.userId)).put("display", 1)
                    .put("hasRole", role == null ? 0 : 1);
            if (role != null) {
                player.put("playerId", role[0]).put("roleName", role[1]).put("level", Integer.parseInt(role[2]));
            }
            data.put(dsfUid, player);
        }
        return ok(null).put("data", data).put("message", "");
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        if (!accounts.containsKey(p.get("userId"))) {
            return fail(NOT_LOGGED_IN, "unknown user");
        }
        String orderId = "SO" + System.currentTimeMillis() + "-" + nextOrderId++;
        orders.put(orderId, new String[]{p.get("userId"), p.get("item"), p.get("money"), p.get("currencyCode")});
        return ok(new JSONObject().put("orderId", orderId).put("token", UUID.randomUUID().toString())
                .put("sign", StandInHttp.md5(orderId + p.get("money") + key)));
    }

    /** The store's purchase, when its signature (Base64 SHA-256 of the JSON) holds. */
    private JSONObject purchase(Map<String, String> p) {
        try {
            String data = p.get("purchaseData");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            if (!Base64.getEncoder().encodeToString(digest).equals(p.get("dataSignature"))) {
                return null;
            }
            return new JSONObject(data);
        } catch (NoSuchAlgorithmException | IOException | JSONException | NullPointerException e) {
            return null;
        }
    }

    private JSONObject credit(Map<String, String> p) throws JSONException {
        JSONObject purchase = purchase(p);
        String[] order = purchase == null ? null : orders.get(purchase.optString("obfuscatedProfileId"));
        if (order == null || !order[1].equals(purchase.optString("productId"))) {
            return fail(BAD_PURCHASE, "purchase not valid for any order");
        }
        if (!credited.add(purchase.getString("purchaseToken"))) {
            return fail(ALREADY_CREDITED, "purchase already credited");
        }
        return ok(null);
    }

    private JSONObject reward(Map<String, String> p) throws JSONException {
        JSONObject purchase = purchase(p);
        if (purchase == null || !accounts.containsKey(p.get("userId"))) {
            return fail(BAD_PURCHASE, "purchase not valid");
        }
        if (!rewarded.add(purchase.getString("purchaseToken"))) {
            return fail(ALREADY_REWARDED, "reward already received");
        }
        return ok(null);
    }

    private Account findByUsername(String username) {
        for (Account account : accounts.values()) {
            if (username != null && username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        if (findByUsername(p.get("username")) != null) {
            return fail(USERNAME_TAKEN, "username taken").put("data", new JSONObject().put("message", "username taken"));
        }
        Account account = newAccount(p.get("openudid"));
        account.username = p.get("username");
        account.password = p.get("password");
        return ok(user(account));
    }

    private JSONObject user(Account account) throws JSONException {
        JSONArray dsfInfos = new JSONArray();
        for (String[] binding : account.bindings) {
            dsfInfos.put(new JSONObject().put("type", binding[0]).put("dsfUid", binding[1]).put("nickname", binding[2]));
        }
        return new JSONObject().put("userId", account.userId).put("uniqueId", account.uniqueId)
                .put("accessToken", account.token).put("ts", account.ts)
                .put("sign", StandInHttp.md5(account.userId + account.token + account.ts + key))
                .put("hasPwd", account.password == null ? 0 : 1).put("zone", TimeZone.getDefault().getID())
                .put("isBinded", account.bindings.isEmpty() ? 0 : 1).put("dsfInfos", dsfInfos);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject().put("state", 1).put("code", 1);
        return data == null ? reply : reply.put("data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("state", 0).put("code", code).put("message", message);
    }
}
