/*
 * Local replacement for the two content servers that the code reads and that cannot be reached
 * here: the remote-settings server (ConfigurationFetcher.DATA_DOWNLOAD_URL) and the more-apps host
 * (MoreAppsManager.MORE_APPS_SETTINGS_SERVER_HOST). It serves, on 127.0.0.1 at a free port, the
 * files beside this one (server.dir, default stubs/server), each by the last segment of the asked
 * path: the settings plist, the more-apps plist and the placeholder images it names. A path under
 * /moved/ answers with a redirect to the rest of the path. start() points the code at it through
 * the system properties configuration.url and moreapps.host; stop() ends it and clears them.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FeedServer {

    private static HttpServer server;
    private static final Map<String, String> served = new HashMap<>();

    public static synchronized String start() throws IOException {
        if (server == null) {
            final File dir = new File(System.getProperty("server.dir", "stubs/server"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/moved/")) {
                    exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring("/moved".length()));
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    File file = new File(dir, served.containsKey(name) ? served.get(name) : name);
                    if (name.isEmpty() || !file.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        byte[] body = Files.readAllBytes(file.toPath());
                        exchange.sendResponseHeaders(200, body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                }
                exchange.close();
            });
            server.start();
        }
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("configuration.url", host + "CSInfrastructureSettings.plist");
        System.setProperty("moreapps.host", host);
        return host;
    }

    /** Answers requests for the file NAME with the file INSTEAD beside it (a newer feed). */
    public static synchronized void serve(String name, String instead) {
        served.put(name, instead);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        served.clear();
        System.clearProperty("configuration.url");
        System.clearProperty("moreapps.host");
    }
}
