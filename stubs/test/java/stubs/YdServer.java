/*
 * Stand-in for the YD server (the game's server): a small HTTP server on 127.0.0.1 at the port of
 * the ACTION_* URLs in the app config, which is the only place that names them. Each path answers
 * {"statusCode":200,"content":{...}} with the fields that the client reads, taken from the request
 * where the request has them. What only a server knows is set by a test or the launcher as system
 * properties: yd.notice, yd.mediaChannel, yd.yinsiUrl, yd.agreeUrl; yd.status=N answers the statusCode N
 * (a refusal: no content); yd.down=true answers HTTP 500.
 * It prints each request it gets and keeps them in REQUESTS.
 */
package stubs;

import com.bravitor.common.net.SignUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public final class YdServer {

    /** Each request's form fields, decoded, with its ACTION_* key under "action". */
    public static final List<Map<String, String>> REQUESTS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final AtomicInteger ORDERS = new AtomicInteger();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/app_config.properties")) {
            config.load(in);
        }
        Map<String, String> actions = new HashMap<>();
        int port = 0;
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("ACTION_")) {
                URI uri = URI.create(config.getProperty(key));
                actions.put(uri.getPath(), key);
                port = uri.getPort();
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String action = actions.get(exchange.getRequestURI().getPath());
            System.out.println("[YD server] " + action + " " + body);
            Map<String, String> params = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
            params.put("action", action);
            REQUESTS.add(params);
            byte[] answer = new byte[0];
            int status = 500;
            if (!Boolean.getBoolean("yd.down") && action != null) {
                try {
                    int statusCode = Integer.getInteger("yd.status", 200);
                    answer = new JSONObject().put("statusCode", statusCode)
                            .putOpt("content", statusCode == 200 ? content(action, params) : null).toString()
                            .getBytes(StandardCharsets.UTF_8);
                    status = 200;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    private static JSONObject content(String action, Map<String, String> params)
            throws JSONException {
        JSONObject content = new JSONObject();
        switch (action) {
            case "ACTION_GET_CHANNEL":
                return content.put("channelId", System.getProperty("yd.mediaChannel", ""));
            case "ACTION_GET_NOTICE":
                return content.putOpt("notice", System.getProperty("yd.notice"));
            case "ACTION_GET_SWITCH_PARAM":
                return content.putOpt("YINSI_URL", System.getProperty("yd.yinsiUrl"))
                        .putOpt("AGREE_URL", System.getProperty("yd.agreeUrl"));
            case "ACTION_REPORT_LOGIN":
                // The client encodes nickName twice: once under its sign, once for the form.
                String openId = params.get("openUserId");
                return content.put("uid", "yd-" + openId).put("openId", openId)
                        .put("userName", decode(params.get("nickName")))
                        .put("token", SignUtils.getSign16(openId, "token"))
                        .put("authState", "1").put("age", "18").put("birthday", "2000-01-01");
            case "ACTION_GET_ORDER":
                JSONObject order = new JSONObject(params.get("json"));
                return content.put("orderNo", "VO" + ORDERS.incrementAndGet())
                        .put("cpOrderNo", order.getString("orderNo"))
                        .put("notifyUrl", order.getString("callbackUrl"));
            case "ACTION_GET_SIGN":
                String signData = params.get("signData");
                return content.put("signData", signData)
                        .put("sign", SignUtils.getSign16(signData, params.get("appCode")));
            default:
                return content;
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
