/*
 * Stand-in for the backend's HTTPS functions (the server behind Const.paiduiRegisterNotification,
 * Const.paiduiSubscribeNotification and Const.paiduiDeleteNotification), which can't be had here:
 * a small HTTPS server on this machine, at the port of the setting "paidui.functions.url", with the
 * localhost key of the setting "stub.keystore" (stubs/localhost.p12). It keeps device
 * registrations and room subscriptions, drops a device's subscriptions to a store's rooms (the
 * rooms of its "stores" document) on delete, and answers 200 with a small JSON body, or 400 when
 * a body lacks a field its function reads.
 */
package backend;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class FunctionsServer {
    public static final String KEYSTORE_PASSWORD = "paidui-stub";

    /** deviceUID to the registration body. */
    public final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    /** roomUID + "/" + deviceUID to the subscription body. */
    public final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private interface Function {
        boolean handle(JSONObject body) throws Exception;
    }

    /** Starts the server at the settings' port and key. */
    public static FunctionsServer start() throws Exception {
        int port = URI.create(System.getProperty("paidui.functions.url", "https://localhost:18443")).getPort();
        return new FunctionsServer(port, System.getProperty("stub.keystore", "stubs/localhost.p12"));
    }

    public FunctionsServer(int port, String keystore) throws Exception {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/paiduiRegisterNotification", exchange -> answer(exchange, body -> {
            if (!has(body, "deviceUID", "notificationToken")) return false;
            registrations.put(body.getString("deviceUID"), body);
            return true;
        }));
        server.createContext("/paiduiSubscribeNotification", exchange -> answer(exchange, body -> {
            if (!has(body, "roomUID", "deviceUID", "enable", "notifyNumber", "custom")) return false;
            subscriptions.put(body.getString("roomUID") + "/" + body.getString("deviceUID"), body);
            return true;
        }));
        server.createContext("/paiduiDeleteNotification", exchange -> answer(exchange, body -> {
            if (!has(body, "deviceUID", "storeUID")) return false;
            Map<?, ?> rooms = (Map<?, ?>) Tasks.await(FirebaseFirestore.getInstance().collection("stores")
                    .document(body.getString("storeUID")).get()).get("rooms");
            if (rooms != null) {
                for (Object room : rooms.keySet()) {
                    subscriptions.remove(room + "/" + body.getString("deviceUID"));
                }
            }
            return true;
        }));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean has(JSONObject body, String... fields) {
        for (String field : fields) {
            if (!body.has(field)) return false;
        }
        return true;
    }

    private static void answer(HttpExchange exchange, Function function) {
        int status;
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            boolean done = function.handle(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            status = done ? 200 : 400;
            reply = done ? "{\"result\":\"ok\"}" : "{\"error\":\"a field is missing\"}";
        } catch (Exception e) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
