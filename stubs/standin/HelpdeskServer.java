// Stand-in for the helpdesk server of net.garrimex (a game's server cannot be had here): one
// process on 127.0.0.1, on the port that garrimex.properties gives, keeping tickets in memory,
// seeded from a JSON data file that the run gives. It answers ticket pages, a ticket with its
// replies, replies, ratings, helpful votes and file uploads, and serves the uploaded files and the
// files beside the data file under /files/.
// Start it on its own: mvn -q compile exec:java -Dexec.mainClass=standin.HelpdeskServer
//   -Dexec.classpathScope=test -Dexec.arguments=example/helpdesk-tickets.json
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HelpdeskServer {
    private static HelpdeskServer running;

    private final HttpServer server;
    private final File seedDirectory;
    private final List<JSONObject> tickets = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private HelpdeskServer(int port, File seed) throws IOException, JSONException {
        seedDirectory = seed.getAbsoluteFile().getParentFile();
        JSONArray seeded = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getJSONArray("tickets");
        for (int i = 0; i < seeded.length(); i++) {
            tickets.add(seeded.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once in this process, with the tickets of the data file. */
    public static synchronized HelpdeskServer start(File seed) throws IOException, JSONException {
        if (running == null) {
            running = new HelpdeskServer(Integer.parseInt(StandInHttp.setting("garrimex.properties", "helpdesk.port")), seed);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        System.out.println("Helpdesk server stand-in started with " + args[0]);
    }

    /** A ticket as the server keeps it now, replies, rating and votes included. */
    public synchronized JSONObject ticket(String code) {
        for (JSONObject ticket : tickets) {
            if (ticket.optString("code").equals(code)) {
                return ticket;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            JSONObject reply;
            if (path.equals("/upload")) {
                String name = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^name=", ""), "UTF-8");
                reply = upload(name, StandInHttp.body(exchange), exchange.getRequestHeaders().getFirst("Host"));
            } else {
                Map<String, String> params = StandInHttp.params(exchange);
                synchronized (this) {
                    reply = answer(path, params);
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

    private JSONObject answer(String path, Map<String, String> p) throws JSONException, IOException {
        switch (path) {
            case "/tickets":
                return page(p.get("user"), Integer.parseInt(p.get("page")), Integer.parseInt(p.get("size")));
            case "/ticket": {
                JSONObject ticket = ticket(p.get("code"));
                if (ticket == null) {
                    return null;
                }
                ticket.put("unread", false);
                JSONObject shown = new JSONObject(ticket.toString());
                JSONArray replies = (JSONArray) shown.remove("replies");
                return new JSONObject().put("ticket", shown).put("replies", replies == null ? new JSONArray() : replies);
            }
            case "/reply": {
                JSONObject ticket = ticket(p.get("code"));
                if (ticket == null) {
                    return null;
                }
                JSONObject reply = new JSONObject().put("replyType", 3).put("msgType", msgType(p.get("format")))
                        .put("content", p.get("content")).put("timeStamp", System.currentTimeMillis());
                // A file that this server keeps is answered with its name and size, as seeded files are.
                String stored = p.get("content").replaceFirst("^https?://[^/]+/files/", "");
                byte[] bytes = stored.equals(p.get("content")) ? null : file(stored);
                if (bytes != null) {
                    reply.put("fileName", stored.substring(stored.lastIndexOf('/') + 1)).put("fileSize", bytes.length);
                }
                ticket.append("replies", reply);
                ticket.put("updateTime", System.currentTimeMillis());
                return new JSONObject().put("ok", true);
            }
            case "/rate": {
                JSONObject ticket = ticket(p.get("code"));
                if (ticket == null || !ticket.optBoolean("finished") || ticket.optBoolean("evaluated")) {
                    return null;
                }
                ticket.put("evaluated", true).put("rating", Integer.parseInt(p.get("rating")))
                        .put("resolving", p.get("resolving")).put("feedback", p.get("feedback"));
                // The rating is answered among the replies, as the detail screen shows it.
                ticket.append("replies", new JSONObject().put("replyType", 3).put("msgType", 5).put("star", ticket.getInt("rating"))
                        .put("content", p.get("feedback")).put("timeStamp", System.currentTimeMillis()));
                return new JSONObject().put("ok", true);
            }
            case "/feedback": {
                JSONObject ticket = ticket(p.get("code"));
                if (ticket == null) {
                    return null;
                }
                boolean helpful = Boolean.parseBoolean(p.get("helpful"));
                ticket.put(helpful ? "goodFeedbackNum" : "badFeedbackNum", Integer.parseInt(p.get("count")));
                ticket.append("votes", helpful ? "helpful" : "unhelpful");
                return new JSONObject().put("ok", true);
            }
            default:
                return null;
        }
    }

    private static int msgType(String format) {
        switch (String.valueOf(format)) {
            case "image":
                return 2;
            case "video":
                return 3;
            case "file":
                return 4;
            case "evaluation":
                return 5;
            default:
                return 1;
        }
    }

    /** The user's tickets, last updated first, one page of them. */
    private JSONObject page(String user, int page, int size) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        int unread = 0;
        for (JSONObject ticket : tickets) {
            if (ticket.optString("user").equals(user)) {
                mine.add(ticket);
                unread += ticket.optBoolean("unread") ? 1 : 0;
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("updateTime"), a.optLong("updateTime"));
            }
        });
        JSONArray rows = new JSONArray();
        int from = (page - 1) * size;
        for (int i = from; i < mine.size() && i < from + size; i++) {
            JSONObject ticket = mine.get(i);
            rows.put(new JSONObject().put("code", ticket.optString("code")).put("title", ticket.optString("title"))
                    .put("status", ticket.optString("status")).put("updateTime", ticket.optLong("updateTime"))
                    .put("unread", ticket.optBoolean("unread")));
        }
        return new JSONObject().put("tickets", rows).put("last", from + size >= mine.size()).put("unread", unread);
    }

    private synchronized JSONObject upload(String name, byte[] bytes, String host) throws JSONException {
        String stored = uploads.size() + 1 + "/" + name;
        uploads.put(stored, bytes);
        return new JSONObject().put("url", "http://" + host + "/files/" + stored);
    }

    /** An uploaded file, or one beside the data file; null when there is none of that name. */
    private synchronized byte[] file(String name) throws IOException {
        byte[] bytes = uploads.get(name);
        File seeded = new File(seedDirectory, name);
        if (bytes == null && !name.contains("..") && seeded.isFile()) {
            bytes = Files.readAllBytes(seeded.toPath());
        }
        return bytes;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = file(name);
        if (bytes == null) {
            StandInHttp.reply(exchange, 404, "text/plain", "not found".getBytes());
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        StandInHttp.reply(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
    }
}
