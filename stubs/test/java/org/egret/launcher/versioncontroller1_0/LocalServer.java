package org.egret.launcher.versioncontroller1_0;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the HTTP DNS service and the report server, on 127.0.0.1 and a free port.
 * GET /d?dn=NAME answers the address NAME's host resolves to here (NAME's :port kept), or an empty
 * body; any other request is recorded as {path, Host header, body} and answered 200.
 */
public class LocalServer {
    private final HttpServer server;
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String[] awaitRequest(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String answer = "";
        if (path.equals("/d") && query != null && query.startsWith("dn=")) {
            String name = query.substring(3);
            int colon = name.indexOf(':');
            try {
                answer = InetAddress.getByName(colon < 0 ? name : name.substring(0, colon)).getHostAddress()
                        + (colon < 0 ? "" : name.substring(colon));
            } catch (UnknownHostException e) {
            }
        } else {
            received.add(new String[] {path, exchange.getRequestHeaders().getFirst("Host"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
