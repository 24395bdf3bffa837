// Stand-in for the Lorlevik ad server: a small HTTP server on 127.0.0.1 that answers the SDK's banner
// and rewarded-video requests from the ad units it is given. Tests and the example start it in-process.
package jp.lorlevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdServerClient;

public final class LorlevikAdServerStub {
    private final HttpServer server;
    private final Map<String, String> bannerLinks = new HashMap<>();
    private final Map<String, JSONArray> rewardedNetworks = new HashMap<>();

    private LorlevikAdServerStub(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on a free port of 127.0.0.1 and points the SDK's server address at it.
     */
    public static LorlevikAdServerStub start() throws IOException {
        final HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final LorlevikAdServerStub stub = new LorlevikAdServerStub(httpServer);
        httpServer.createContext("/banner", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final Map<String, String> query = query(exchange);
                final String link = stub.bannerLink(query.get("group_id"), query.get("unit_id"));
                final String[] size = String.valueOf(query.get("size")).split("x");
                if (link == null || size.length != 2) {
                    respond(exchange, 204, null);
                    return;
                }
                respond(exchange, 200, "<html><body style=\"margin:0\"><a href=\"" + escape(link) + "\">"
                        + "<div style=\"width:" + size[0] + "px;height:" + size[1] + "px;"
                        + "background:#1565C0;color:#FFFFFF\">Ad</div></a></body></html>");
            }
        });
        httpServer.createContext("/rewarded", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final Map<String, String> query = query(exchange);
                final JSONArray networks = stub.networks(query.get("group_id"), query.get("unit_id"));
                if (networks == null) {
                    respond(exchange, 204, null);
                    return;
                }
                try {
                    respond(exchange, 200, new JSONObject().put("networks", networks).toString());
                } catch (JSONException e) {
                    respond(exchange, 500, null);
                }
            }
        });
        httpServer.start();
        System.setProperty(LorlevikAdServerClient.SERVER_URL_PROPERTY, stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A banner unit whose ad links to link.
     */
    public synchronized LorlevikAdServerStub addBannerUnit(String groupId, String unitId, String link) {
        bannerLinks.put(groupId + "/" + unitId, link);
        return this;
    }

    /**
     * Appends a network, by its custom event class and params, to a rewarded unit's list.
     */
    public synchronized LorlevikAdServerStub addRewardedNetwork(String groupId, String unitId,
                                                                String customEventClass, Map<String, String> params) {
        final String key = groupId + "/" + unitId;
        if (!rewardedNetworks.containsKey(key)) {
            rewardedNetworks.put(key, new JSONArray());
        }
        try {
            rewardedNetworks.get(key).put(new JSONObject()
                    .put("class", customEventClass)
                    .put("params", new JSONObject(params)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String bannerLink(String groupId, String unitId) {
        return bannerLinks.get(groupId + "/" + unitId);
    }

    private synchronized JSONArray networks(String groupId, String unitId) {
        return rewardedNetworks.get(groupId + "/" + unitId);
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            final byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            final OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }
}
