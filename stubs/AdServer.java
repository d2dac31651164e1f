/*
 * Stand-in for the ad server behind http://adserver.example/, not the real one: java stubs/AdServer.java PORT INVENTORY
 * (PORT 0 takes a free one; it prints "listening PORT"). INVENTORY: one ad a line, adId,ticker,title,text,package.
 * The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so it takes proxy-form requests.
 * It prints each status report as "status STATUS ADID PACKAGE DEVICEID".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdServer {
    public static void main(String[] args) throws IOException {
        List<String> inventory = Files.readAllLines(Path.of(args[1]));
        Set<String> installed = new HashSet<>();   // "deviceId package" pairs reported with status 4
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);

        server.createContext("/AdTextGenerator.aspx", exchange -> {
            Map<String, String> query = query(exchange);
            String answer = "";
            for (String ad : inventory) {
                String advertised = ad.substring(ad.lastIndexOf(',') + 1);
                if (!advertised.equals(query.get("AdvertiserAppPackageName"))
                        && !installed.contains(query.get("DeviceId") + " " + advertised)) {
                    answer = ad;
                    break;
                }
            }
            reply(exchange, answer);
        });

        server.createContext("/RequestedAdStatusUpdater.aspx", exchange -> {
            Map<String, String> query = query(exchange);
            if ("4".equals(query.get("Status"))) {
                installed.add(query.get("DeviceId") + " " + query.get("AdvertisedAppPackageName"));
            }
            System.out.println("status " + query.get("Status") + " " + query.get("AdId") + " "
                    + query.get("AdvertisedAppPackageName") + " " + query.get("DeviceId"));
            reply(exchange, "OK");
        });

        server.start();
        System.out.println("listening " + server.getAddress().getPort());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> fields = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
