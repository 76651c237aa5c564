/*
 * Stand-in for Bango's billing servers, for runs and tests on this machine.
 * Bango is a billing service and is not rebuilt here: this plain HTTP server
 * takes the card payment that the MIDlet posts to any of its three server URLs,
 * prints the fields it got with the card number and CVV masked, and answers
 * unpaid. Only a test's own call to setReply gives another answer.
 *
 * Start: java stubs/bango/BangoServer.java [port]   (port 8090 by default, as in App.jad)
 */
package bango;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BangoServer implements HttpHandler {

    public static final String UNPAID = "Error:Payment declined, the card was not charged";

    private final HttpServer server;

    private volatile String reply = UNPAID;

    /** The paths that were posted to, in order, and the fields of the last post. */
    public final List<String> paths = new CopyOnWriteArrayList<String>();

    public volatile Map<String, String> fields;

    private BangoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BangoServer start(int port) throws IOException {
        return new BangoServer(port);
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1) {
            body.write(ch);
        }
        Map<String, String> received = new LinkedHashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                received.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        StringBuilder shown = new StringBuilder();
        for (Map.Entry<String, String> field : received.entrySet()) {
            String value = field.getKey().equals("CCNO") || field.getKey().equals("CVV")
                    ? "****" : field.getValue();
            shown.append(' ').append(field.getKey()).append('=').append(value);
        }
        String path = exchange.getRequestURI().getPath();
        String answer = reply;
        System.out.println("Bango stand-in " + exchange.getRequestMethod() + " " + path + ":" + shown
                + " -> " + answer);
        paths.add(path);
        fields = received;
        byte[] data = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Bango stand-in listening on 127.0.0.1");
    }
}
