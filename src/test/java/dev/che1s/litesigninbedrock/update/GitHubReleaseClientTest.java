/*
 * Checks which responses GitHubReleaseClient.fetchLatest turns into a version, serving each from a
 * local HttpServer on a free port: a published stable release gives its tag, a draft, prerelease
 * or 404 gives empty, and malformed, oversized or redirected answers throw IOException.
 */
package dev.che1s.litesigninbedrock.update;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class GitHubReleaseClientTest {
    static Optional<String> fetch(int status, String json) throws IOException {
        // Single quotes become double quotes, so the JSON can be written inside Java strings
        // without escapes.
        byte[] body = json.replace('\'', '"').getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try (ex) {
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            }
        });
        server.start();
        try {
            return new GitHubReleaseClient(() -> (HttpURLConnection) new URL("http://127.0.0.1:"
                    + server.getAddress().getPort()).openConnection()).fetchLatest().map(r -> r.version);
        } finally {
            server.stop(0);
        }
    }

    static String release(String tag, boolean draft, boolean pre) {
        // The nested draft inside assets checks that only the top-level draft field counts.
        return "{'assets':[{'draft':1}],'tag_name':'" + tag + "','draft':" + draft + ",'prerelease':" + pre + "}";
    }

    @Test
    void onlyPublishedStableReleases() throws IOException {
        assertEquals("v1.2.0", fetch(200, release("v1.2.0", false, false)).orElseThrow());
        assertTrue(fetch(200, release("v2.0", true, false)).isEmpty());
        assertTrue(fetch(200, release("v2.0-rc1", false, true)).isEmpty());
        assertTrue(fetch(404, "{}").isEmpty());
    }

    @Test
    void rejectsBadResponses() {
        String ok = release("1.0", false, false);
        // Cases: a truncated object, trailing data after a valid one, no prerelease field, an
        // unstable tag not flagged as prerelease, and tag_name given twice.
        for (String json : new String[] {"{'tag_name':'1.0'", ok + "{}", "{'tag_name':'1.0','draft':false}",
                release("1.0-beta", false, false), "{'tag_name':'1.1'," + ok.substring(1)}) {
            assertThrows(IOException.class, () -> fetch(200, json), json);
        }
        assertThrows(IOException.class, () -> fetch(302, ok));
        assertThrows(IOException.class, () -> fetch(200, ok + " ".repeat(GitHubReleaseClient.LIMIT)));
    }
}
