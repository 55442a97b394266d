/*
 * Stand-in for the Ambient Weather REST API (https://api.ambientweather.net), which can't be
 * reached here. It answers GET /v1/devices?applicationKey=...&apiKey=... with the devices that its
 * devices file (read on each request) lists under that apiKey, as the API's JSON array; a missing
 * applicationKey, and a missing or unknown apiKey, get 401 with a JSON error.
 * The app's https URLs stay as they are: a JVM that sets https.proxyHost/https.proxyPort to this
 * port sends CONNECT here, and the stand-in then speaks TLS for api.ambientweather.net with the
 * self-signed certificate beside the devices file (api.ambientweather.net.p12, password
 * "stubstub"), which that JVM trusts through javax.net.ssl.trustStore. Plain http GETs are
 * answered too.
 *
 * Run: java stubs/AmbientWeatherStub.java [port, 47443] [devices file, stubs/devices.json]
 */

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AmbientWeatherStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47443;
        Path devices = Paths.get(args.length > 1 ? args[1] : "stubs/devices.json");

        char[] password = "stubstub".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(devices.resolveSibling("api.ambientweather.net.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Ambient Weather stand-in on 127.0.0.1:" + port + ", devices in " + devices);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket, tls.getSocketFactory(), devices)).start();
            }
        }
    }

    private static void serve(Socket socket, SSLSocketFactory tls, Path devices) {
        try (Socket plain = socket) {
            String request = readHead(plain.getInputStream());
            if (request.startsWith("CONNECT ")) {
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket secure = (SSLSocket) tls.createSocket(plain, null, plain.getPort(), true)) {
                    secure.setUseClientMode(false);
                    answer(readHead(secure.getInputStream()), secure.getOutputStream(), devices);
                }
            } else {
                answer(request, plain.getOutputStream(), devices);
            }
        } catch (IOException e) {
            System.err.println("stand-in: " + e);
        }
    }

    // Reads a request's head, up to its empty line, and returns its first line.
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1)
            head.append((char) c);
        return head.toString().split("\r\n", 2)[0];
    }

    private static void answer(String request, OutputStream out, Path devices) throws IOException {
        String[] parts = request.split(" ");
        URI uri = URI.create(parts.length > 1 ? parts[1] : "/");
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }

        String status = "200 OK";
        String body;
        if (!parts[0].equals("GET") || !"/v1/devices".equals(uri.getPath())) {
            status = "404 Not Found";
            body = "{\"error\":\"not-found\"}";
        } else if (query.getOrDefault("applicationKey", "").isEmpty()) {
            status = "401 Unauthorized";
            body = "{\"error\":\"applicationKey-missing\"}";
        } else {
            String json = new String(Files.readAllBytes(devices), StandardCharsets.UTF_8);
            body = valueOf(json, query.getOrDefault("apiKey", ""));
            if (body == null) {
                status = "401 Unauthorized";
                body = "{\"error\":\"apiKey-invalid\"}";
            }
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    // The JSON text stored under name in the file's top-level object, or null when it has none.
    static String valueOf(String json, String name) {
        int depth = 0;
        int valueStart = -1;
        String key = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                int end = i + 1;
                while (json.charAt(end) != '"')
                    end += json.charAt(end) == '\\' ? 2 : 1;
                if (depth == 1 && valueStart < 0)
                    key = json.substring(i + 1, end);
                i = end;
            } else if (c == ':' && depth == 1) {
                valueStart = i + 1;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == ',' || c == '}' || c == ']') {
                if (depth == 1 && valueStart >= 0) {
                    if (name.equals(key))
                        return json.substring(valueStart, i).trim();
                    valueStart = -1;
                }
                if (c != ',')
                    depth--;
            }
        }
        return null;
    }
}
