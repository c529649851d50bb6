// Stand-in for the maker's app-promotion list service (hash_bits.php), which cannot be reached
// here: serves a local JSON list file on 127.0.0.1 at /hash_bits.php.
package com.drabetec.multivideoeditor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class HashListServer {

    private final HttpServer server;

    private HashListServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts serving listFile's bytes at /hash_bits.php (any method) on 127.0.0.1:port; port 0
     * takes any free port.
     */
    public static HashListServer start(int port, final File listFile) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/hash_bits.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Files.readAllBytes(listFile.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new HashListServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments: port, list file path.
     */
    public static void main(String[] args) throws IOException {
        HashListServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + server.getPort() + "/hash_bits.php");
    }
}
