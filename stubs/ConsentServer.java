/*
 * Stand-in for the app's consent server (gdpr.php) and the mail it sends to parents: one user's
 * consents in memory; instead of mailing, it prints the approval link, which approves when opened.
 * Also serves the home background and the "learn more" page. Run: java stubs/ConsentServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class ConsentServer {
    public static class Item {
        public final String type, text, url;
        public volatile boolean agreed;

        Item(String type, String text, String url) {
            this.type = type;
            this.text = text;
            this.url = url;
        }
    }

    public final Map<Integer, Item> items = new LinkedHashMap<>();
    public volatile String email;
    public volatile boolean parentApproved;
    public volatile String approvalLink;
    private final HttpServer server;
    private final String base;

    public ConsentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
        items.put(1, new Item("heading", "We care about your privacy", ""));
        items.put(2, new Item("email", "Send me news and offers by e-mail.", base + "privacy.html#email"));
        items.put(3, new Item("data", "Share usage data to improve the app.", base + "privacy.html#data"));
        items.put(4, new Item("aged", "I am 16 or older. <a href='" + base + "privacy.html#age'>Why?</a>", ""));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ConsentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        byte[] body;
        if (path.equals("/gdpr.php")) {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            body = answer(params).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/approve")) {
            parentApproved = true;
            type = "text/plain";
            body = "Approved.".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/background.png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) {
                image.setRGB(i % 64, i / 64, 0x607D8B);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            type = "image/png";
            body = png.toByteArray();
        } else {
            type = "text/html";
            body = "<html><body><h1>Privacy policy</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        for (String pair : String.valueOf(form).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private synchronized String answer(Map<String, String> params) {
        switch (String.valueOf(params.get("action"))) {
            case "0":
                return consents();
            case "2":
                Map<Integer, Boolean> changes = new HashMap<>();
                for (String pair : String.valueOf(params.get("c")).split(",")) {
                    String[] idAndValue = pair.split(":");
                    if (idAndValue.length != 2 || !idAndValue[0].matches("\\d+")
                            || !items.containsKey(Integer.parseInt(idAndValue[0])) || !idAndValue[1].matches("[01]")) {
                        return "{\"error\":1}";
                    }
                    changes.put(Integer.parseInt(idAndValue[0]), idAndValue[1].equals("1"));
                }
                changes.forEach((id, agreed) -> items.get(id).agreed = agreed);
                return consents();
            case "3":
                String address = params.get("e");
                if (address == null || address.trim().isEmpty()) {
                    return "{\"error\":1}";
                }
                email = address;
                parentApproved = false;
                approvalLink = base + "approve";
                System.out.println("Mail to " + address + ": approve at " + approvalLink);
                return "{\"error\":0}";
            case "31":
                return "{\"error\":0,\"parent_approved\":" + (parentApproved ? 1 : 0) + "}";
            default:
                return "{\"error\":1}";
        }
    }

    private String consents() {
        StringBuilder json = new StringBuilder("{\"error\":0,\"consents\":[");
        items.forEach((id, item) -> json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                .append("{\"id\":").append(id).append(",\"type\":\"").append(item.type)
                .append("\",\"text\":\"").append(item.text).append("\",\"url\":\"").append(item.url)
                .append("\",\"agreed\":").append(item.agreed ? 1 : 0).append('}'));
        return json.append("]}").toString();
    }
}
