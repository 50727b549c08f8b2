/*
 * Stand-in for the two servers the app reaches that can't be had here: the tram operator's
 * next-tram feed (do_get_eat.php) and the street-view image service. One HTTP server on this
 * machine; start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's fixed URLs
 * arrive here unchanged.
 *
 * Feed: for a stop code of digits and a direction letter (E or W), the next three trams, computed
 * from the current time: a tram every HEADWAY_SEC seconds, standing DWELL_SEC seconds at the stop,
 * numbers and destinations taken in turn from the tables below. Any other code gets no trams.
 * The XML is the one ParserXML_TramTime reads. Street view: a plain image of the requested size.
 * Anything else: 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class StandInServer {
    private static final int HEADWAY_SEC = 240;
    private static final int DWELL_SEC = 20;
    private static final String[] TRAMS = {"88", "35", "120", "151", "169", "28", "68"};
    // Destinations by direction: code, Chinese name, English name
    private static final String[][] EAST = {{"17E", "筲箕灣", "Shau Kei Wan"}, {"13E", "北角", "North Point"}};
    private static final String[][] WEST = {{"KTT", "堅尼地城", "Kennedy Town"}, {"06W", "中環", "Central"}};

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once per JVM, on a free loopback port, and points the HTTP proxy at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = query(uri.getRawQuery());
        String where = uri.getHost() + uri.getPath();
        byte[] body;
        if (where.equals("www.hktramways.com/do_get_eat.php")) {
            body = feed(query.get("stop_code")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } else if (where.equals("maps.googleapis.com/maps/api/streetview")) {
            body = image(query.get("size"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> ret = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    ret.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return ret;
    }

    private static String feed(String stopCode) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<nexttrams>\n");
        String[][] destinations = null;
        if (stopCode != null && stopCode.matches("[0-9]+[EW]")) {
            destinations = stopCode.endsWith("E") ? EAST : WEST;
        }
        if (destinations != null) {
            // Each stop sees the trams at its own time, so neighbouring stops differ
            long now = System.currentTimeMillis() / 1000 + 37L * Integer.parseInt(stopCode.substring(0, stopCode.length() - 1));
            // The first tram that has not left yet: it arrives at first * HEADWAY_SEC
            long first = (now - DWELL_SEC) / HEADWAY_SEC + 1;
            for (int k = 0; k < 3; k++) {
                long tram = first + k;
                long sec = Math.max(0, tram * HEADWAY_SEC - now);
                String[] dest = destinations[(int) (tram % destinations.length)];
                xml.append("<tram seq=\"").append(k + 1)
                        .append("\" tramID=\"").append(TRAMS[(int) (tram % TRAMS.length)])
                        .append("\" arriveInMin=\"").append(sec / 60)
                        .append("\" arriveInSec=\"").append(sec)
                        .append("\" isArrived=\"").append(sec == 0 ? 1 : 0)
                        .append("\" destStopCode=\"").append(dest[0])
                        .append("\" destStopTC=\"").append(dest[1])
                        .append("\" destStopEN=\"").append(dest[2])
                        .append("\" isLastTram=\"0\"/>\n");
            }
        }
        return xml.append("</nexttrams>\n").toString();
    }

    private static byte[] image(String size) throws IOException {
        String[] wh = (size == null ? "" : size).split("x");
        int width = wh.length == 2 ? Integer.parseInt(wh[0]) : 250;
        int height = wh.length == 2 ? Integer.parseInt(wh[1]) : 100;
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(120, 144, 156));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
