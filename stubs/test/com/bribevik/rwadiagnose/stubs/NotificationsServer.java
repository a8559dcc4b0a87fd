/*
 * Stand-in for the notifications server the app asks for its latest released version. A small HTTP
 * server on 127.0.0.1 that answers GET <base>wp-json/rwa_api/v1/appversion with the JSON of the file it
 * is given (read on each request), e.g. {"latestAppVersion": 20, "url": "...", "note": "..."};
 * every other path gets 404. Port 0 takes a free port; point the app at getBaseUrl() through the
 * system property rwadiagnose.notifications.url.
 * By hand:  java stubs/test/com/bribevik/rwadiagnose/stubs/NotificationsServer.java <version.json> <port>
 */
package com.bribevik.rwadiagnose.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

public class NotificationsServer implements AutoCloseable {
    public static final String APP_VERSION_PATH = "/wp-json/rwa_api/v1/appversion";

    private final HttpServer server;

    /** Serves the file's content, read anew on each request. */
    public static NotificationsServer fromFile(Path versionFile, int port) throws IOException {
        return new NotificationsServer(() -> {
            try {
                return Files.readAllBytes(versionFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, port);
    }

    private NotificationsServer(Supplier<byte[]> body, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean found = "GET".equals(exchange.getRequestMethod())
                    && APP_VERSION_PATH.equals(exchange.getRequestURI().getPath());
            byte[] answer = found ? body.get() : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** For example http://127.0.0.1:41234/ - the value for rwadiagnose.notifications.url. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: NotificationsServer <version.json> <port, 0 = free port>");
            System.exit(2);
        }
        NotificationsServer server = fromFile(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl() + APP_VERSION_PATH.substring(1));
        System.out.println("Start the app with -Drwadiagnose.notifications.url=" + server.getBaseUrl());
    }
}
