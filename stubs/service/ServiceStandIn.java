// Stand-in for the app's web service (service.example): a small HTTPS server on port 443 of this
// machine, run as its own process: java stubs/service/ServiceStandIn.java <keystore.p12> stubs/service
// It serves the status from service.properties, the apps from apps.json and their icons, takes
// the contact form, events and tokens, and keeps every form it received (GET /received/sim).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiceStandIn {
    private static Path DIR;
    private static final List<String> received = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        DIR = Path.of(args[1]);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(args[0])) {
            keyStore.load(input, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        Properties settings = new Properties();
        try (FileInputStream input = new FileInputStream(DIR.resolve("service.properties").toFile())) {
            settings.load(input);
        }
        String status = "{\"available\":" + settings.getProperty("available", "true") + ",\"pages\":[\""
                + String.join("\",\"", settings.getProperty("pages", "").split(",")) + "\"]}";

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/status/sim", exchange -> reply(exchange, 200, status, "application/json"));
        server.createContext("/ourapps/sim", exchange ->
                reply(exchange, 200, Files.readString(DIR.resolve("apps.json")), "application/json"));
        server.createContext("/icons/", exchange -> {
            Path icon = DIR.resolve("icons").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(icon)) {
                reply(exchange, 200, Files.readAllBytes(icon), "image/png");
            } else {
                reply(exchange, 404, "not found", "text/plain");
            }
        });
        server.createContext("/contact/sim", exchange -> {
            Map<String, String> form = readForm(exchange);
            boolean complete = !form.getOrDefault("name", "").isEmpty() && !form.getOrDefault("mail", "").isEmpty()
                    && !form.getOrDefault("message", "").isEmpty();
            reply(exchange, 200, complete ? "ok" : "missing name, mail or message", "text/plain");
        });
        server.createContext("/event/sim", exchange -> {
            Map<String, String> form = readForm(exchange);
            reply(exchange, 200, form.containsKey("event") ? "ok" : "missing event", "text/plain");
        });
        server.createContext("/token/sim", exchange -> {
            Map<String, String> form = readForm(exchange);
            reply(exchange, 200, form.getOrDefault("token", "").isEmpty() ? "missing token" : "ok", "text/plain");
        });
        server.createContext("/received/sim", exchange -> {
            synchronized (received) {
                reply(exchange, 200, String.join("\n", received), "text/plain");
            }
        });
        server.start();
        System.out.println("Service stand-in listening on 127.0.0.1:443");
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (received) {
            received.add(exchange.getRequestURI().getPath() + " " + form);
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String body, String type) throws IOException {
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
