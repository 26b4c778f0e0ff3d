/*
 * Stand-in for the RFID Registration backend (a server that can't be reached here): the app's
 * three api.php addresses point at it through a hosts file and a trust store (see README).
 * Run from the project's root: java stubs/backend/BackendStandIn.java [port] [data file]
 * (port 443 and stubs/backend/backend.txt by default). It answers the forms the app posts from the
 * data file, read anew for every request; AddRFIDToVIN appends the tags it binds to that file.
 */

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
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStandIn {
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final Path data;

    BackendStandIn(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/backend.txt");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/backend/server.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        BackendStandIn backend = new BackendStandIn(data);
        server.createContext("/api.php", backend::handle);
        server.start();
        System.out.println("backend stand-in listening on port " + port + " with " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer = answer(form);
        byte[] bytes = (answer == null ? "unknown request" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one form, or null for a request the backend doesn't know. */
    synchronized String answer(Map<String, String> form) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] row = line.trim().split("\\s+");
            if (row.length >= 2 && !row[0].startsWith("#")) {
                rows.add(row);
            }
        }

        if (form.containsKey("version14")) {
            return "{\"version\":" + quote(first(rows, "version")) + "}";
        }
        if (form.containsKey("version1")) {
            return "{\"result\":\"" + has(rows, "access_code", form.get("version1")) + "\"}";
        }
        if (form.containsKey("IsThisKeyCodeValid")) {
            return has(rows, "personal_code", form.get("KeyUser")) ? "ИСТИНА" : "ЛОЖЬ";
        }
        if (form.containsKey("SearchVINs")) {
            String text = form.getOrDefault("VIN", "").toUpperCase();
            List<String> found = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals("vin") && row[1].toUpperCase().contains(text)) {
                    found.add(quote(row[1]));
                }
            }
            return "{\"VIN\":" + (found.size() == 1 ? found.get(0) : "[" + String.join(",", found) + "]") + "}";
        }
        if (form.containsKey("AddRFIDToVIN")) {
            String vin = form.getOrDefault("VIN", "");
            String rfid = form.getOrDefault("RFID", "");
            if (!has(rows, "vin", vin)) {
                return status("err", "Автомобиль с VIN " + vin + " не найден в БД");
            }
            List<String> cars = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals("tag") && row.length > 2 && row[1].equals(rfid)) {
                    cars.add(row[2]);
                }
            }
            if (!cars.isEmpty()) {
                return status("err", "RFID метка " + rfid + " уже существует в БД у автомобиля(ей) " + String.join(", ", cars));
            }
            Files.write(data, ("tag " + rfid + " " + vin + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            return status("ok", "");
        }
        return null;
    }

    private static String first(List<String[]> rows, String key) {
        for (String[] row : rows) {
            if (row[0].equals(key)) {
                return row[1];
            }
        }
        return "";
    }

    private static boolean has(List<String[]> rows, String key, String value) {
        for (String[] row : rows) {
            if (row[0].equals(key) && row[1].equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String status(String status, String comment) {
        return "{\"Status\":\"" + status + "\",\"Comment\":" + quote(comment) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
