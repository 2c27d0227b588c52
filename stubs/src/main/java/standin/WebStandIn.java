// Stand-in for the two outside web services the plugin calls by fixed address: GitHub's releases API and bStats.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Args: KEYSTORE PASSWORD RELEASE_JSON [PORT]; the JSON file is read on each request. */
public final class WebStandIn {
    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
        keys.init(KeyStore.getInstance(new File(args[0]), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        File release = new File(args[2]);
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            try (exchange) {
                int status = 200;
                byte[] body = {};
                String data = "";
                // Only GitHub's latest-release path and the bStats Bukkit submit path are
                // answered; any other request, and the release path when the JSON file is absent,
                // gets 404.
                if (request.equals("GET /repos/example-dev/LiteSignInBedrock/releases/latest")
                        && release.isFile()) {
                    body = Files.readAllBytes(release.toPath());
                } else if (request.equals("POST /api/v2/data/bukkit")) {
                    try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                        data = "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } else {
                    status = 404;
                }
                System.out.println(request + " -> " + status + data);
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException e) {
                System.out.println(request + " -> " + e);
            }
        });
        server.start();
        System.out.println("Listening on 127.0.0.1:" + port);
    }
}
