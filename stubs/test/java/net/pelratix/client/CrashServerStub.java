// Stand-in for the crash-log server, which can't be had here: the JDK's HTTP server on loopback, on
// a free port. POST /api/crash-logs with a JSON object body is kept in reports and answered 201; a
// body that is not a JSON object gets 400; any other request 404.
package net.pelratix.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashServerStub implements AutoCloseable {
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Where CrashReporter.crashApiUrl points to reach this server. */
    public final String url;
    private final HttpServer server;

    public CrashServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        InetSocketAddress address = server.getAddress();
        url = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/api/crash-logs";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())
                && "/api/crash-logs".equals(exchange.getRequestURI().getPath())) {
            try {
                reports.add(new JSONObject(body));
                status = 201;
            } catch (JSONException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
