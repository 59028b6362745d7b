// Stand-in for the CMS server and the country service, which these machines cannot reach. JDK
// only; run as `java stubs/CMSStubServer.java <port> <events log>`. It serves, on 127.0.0.1:
//   /getOptions.php  the options of the requesting identity (stubs/data/options/<identity>.xml);
//                    records the request: "options <query>"
//   /getAds.php      stubs/data/ads.xml, with {host} pointing back at this server
//   /adStat.php      records the event: "event <identity> <adId> <type> <event>"
//   /creatives/<f>   serves stubs/data/creatives/<f>
//   /pixel/<id>      records the tracking pixel hit: "pixel <id>"
//   /xml/            the country of the caller's address, from the CIDR table stubs/data/countries.txt
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class CMSStubServer {
    private static final Path DATA = Paths.get(System.getProperty("cms.stubData", "stubs/data"));
    private static Path events;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        events = Paths.get(args[1]);
        Files.createDirectories(events.toAbsolutePath().getParent());
        Files.write(events, new byte[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CMSStubServer::handle);
        server.start();
        System.out.println("CMS stub server on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/getOptions.php")) {
                record("options " + exchange.getRequestURI().getRawQuery());
                Path options = DATA.resolve("options").resolve(query.getOrDefault("identity", "") + ".xml").normalize();
                if (options.startsWith(DATA.resolve("options")) && Files.isRegularFile(options)) {
                    send(exchange, 200, Files.readAllBytes(options));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } else if (path.equals("/getAds.php")) {
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, Files.readString(DATA.resolve("ads.xml")).replace("{host}", host).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/adStat.php")) {
                record("event " + query.get("identity") + " " + query.get("adId") + " " + query.get("type") + " " + query.get("event"));
                send(exchange, 200, new byte[0]);
            } else if (path.startsWith("/pixel/")) {
                record("pixel " + path.substring("/pixel/".length()));
                send(exchange, 200, new byte[0]);
            } else if (path.startsWith("/creatives/")) {
                Path file = DATA.resolve("creatives").resolve(path.substring("/creatives/".length())).normalize();
                if (file.startsWith(DATA.resolve("creatives")) && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } else if (path.equals("/xml/")) {
                String country = country(exchange.getRemoteAddress().getAddress());
                send(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><countryCode>" + country
                        + "</countryCode></response>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    /** The first CIDR line of the table that holds the address; "WW" when none does. */
    static String country(InetAddress address) throws IOException {
        byte[] bytes = address.getAddress();
        for (String line : Files.readAllLines(DATA.resolve("countries.txt"))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length != 2 || parts[0].startsWith("#")) {
                continue;
            }
            String[] cidr = parts[0].split("/");
            byte[] network = InetAddress.getByName(cidr[0]).getAddress();
            int bits = Integer.parseInt(cidr[1]);
            if (network.length == bytes.length && matches(network, bytes, bits)) {
                return parts[1];
            }
        }
        return "WW";
    }

    private static boolean matches(byte[] network, byte[] address, int bits) {
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((network[i / 8] & mask) != (address[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }

    private static synchronized void record(String line) throws IOException {
        Files.writeString(events, line + "\n", StandardOpenOption.APPEND);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
