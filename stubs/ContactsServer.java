// STAND-IN: a small working replacement of the college's contacts server, which can't be had here.
// It answers the three posts of the app under /CAMPS/Android/AppFacultyContacts/ from a data file that
// it reads on each request (lines "dept;<id>;<code>" and "contact;<dept_id>;<staff>;<phone>").
// Start: java stubs/ContactsServer.java [data file, default stubs/contacts.txt]   (listens on port 8080)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class ContactsServer {
    static final String BASE = "/CAMPS/Android/AppFacultyContacts/";

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/contacts.txt");
        start(data, 8080);
        System.out.println("contacts server on port 8080, data " + data.toAbsolutePath());
    }

    public static HttpServer start(Path data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(BASE, exchange -> {
            try {
                answer(exchange, data);
            } catch (IOException e) {
                send(exchange, 500, "{\"success\":\"0\",\"message\":\"" + json(e.toString()) + "\"}");
            }
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Path data) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(BASE.length());
        String deptId = param(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "dept_id");
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        StringBuilder items = new StringBuilder();
        String key;
        if (page.equals("Dept_Fetch_1.jsp")) {
            key = "dept";
            for (String line : lines) {
                String[] f = line.split(";");
                if (f[0].equals("dept"))
                    items.append(",{\"id\":").append(f[1].trim()).append(",\"code\":\"").append(json(f[2].trim())).append("\"}");
            }
        } else if (page.equals("dept_contacts.jsp") || page.equals("dept_sync_contacts.jsp")) {
            key = "contacts";
            for (String line : lines) {
                String[] f = line.split(";");
                if (f[0].equals("contact") && (page.equals("dept_sync_contacts.jsp") || f[1].trim().equals(deptId)))
                    items.append(",{\"dept_id\":").append(f[1].trim()).append(",\"staff\":\"").append(json(f[2].trim()))
                            .append("\",\"phone\":\"").append(json(f[3].trim())).append("\"}");
            }
        } else {
            send(exchange, 404, "{\"success\":\"0\",\"message\":\"no such page\"}");
            return;
        }
        if (items.length() == 0)
            send(exchange, 200, "{\"success\":\"0\",\"message\":\"" + key + " not found\"}");
        else
            send(exchange, 200, "{\"success\":\"1\",\"" + key + "\":[" + items.substring(1) + "]}");
    }

    static String param(String form, String name) {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name))
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
