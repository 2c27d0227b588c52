/*
 * Fetches the latest release from the GitHub REST API and returns its tag only when the release is
 * stable, not a draft and not a prerelease. fetchLatest configures the HTTP request, maps the
 * status code and reads the body under a size cap. It then passes the bytes to parse, which
 * streams them through a strict JsonReader and keeps only tag_name, draft and prerelease. The
 * Connections interface lets the package-private constructor take another source of connections.
 */
package dev.che1s.litesigninbedrock.update;

import dev.che1s.litesigninbedrock.libs.gson.stream.JsonReader;
import dev.che1s.litesigninbedrock.libs.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public final class GitHubReleaseClient {

    static final String ENDPOINT = "https://api.github.com/repos/example-dev/LiteSignInBedrock/releases/latest";

    /**
     * The link attached to every Release, whatever its tag.
     */
    public static final String RELEASE_PAGE =
            "https://github.com/example-dev/LiteSignInBedrock/releases/latest";

    /**
     * A 512 KiB (524288 byte) cap, applied to the declared length, to the bytes read and to the
     * bytes parsed.
     */
    static final int LIMIT = 512 * 1024;

    private final Connections connections;

    public GitHubReleaseClient() {
        // The lambda opens a new connection on each call, because every fetchLatest disconnects
        // the connection it used.
        this(() -> (HttpURLConnection) new URL(ENDPOINT).openConnection());
    }

    GitHubReleaseClient(Connections connections) {
        this.connections = connections;
    }

    public Optional<Release> fetchLatest() throws IOException {
        HttpURLConnection connection = connections.open();
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // Redirects are not followed, so a 3xx status falls through to the non-200 error
            // below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/vnd.github+json");
            connection.setRequestProperty("X-GitHub-Api-Version", "2022-11-28");
            connection.setRequestProperty("User-Agent", "LiteSignInBedrock-update-checker");

            int status = connection.getResponseCode();
            // A 404 counts as no release being available rather than as an error.
            if (status == 404) {
                return Optional.empty();
            }
            if (status != 200) {
                throw new IOException("GitHub HTTP " + status);
            }
            // Rejects early when the declared length is over the cap; an unknown length (-1)
            // passes here and is checked while reading.
            if (connection.getContentLengthLong() > LIMIT) {
                throw new IOException("Release response too large");
            }

            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checked before writing, so the buffer never grows past LIMIT: with 524000
                    // bytes held, a 4096-byte read gives 528096 and aborts.
                    if (output.size() + read > LIMIT) {
                        throw new IOException("Release response too large");
                    }
                    output.write(buffer, 0, read);
                }
                return parse(output.toByteArray());
            }
        } finally {
            // Runs on every path, including the 404 return and thrown errors.
            connection.disconnect();
        }
    }

    static Optional<Release> parse(byte[] bytes) throws IOException {
        // Repeats the cap for callers that pass bytes directly.
        if (bytes.length > LIMIT) {
            throw new IOException("Release response too large");
        }
        try (JsonReader reader = new JsonReader(new InputStreamReader(
                new ByteArrayInputStream(bytes),
                StandardCharsets.UTF_8))) {
            // Strict mode rejects non-standard JSON such as unquoted names or comments.
            reader.setLenient(false);
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                throw new IOException("Expected release object");
            }

            String tag = null;
            Boolean draft = null;
            Boolean prerelease = null;
            Set<String> names = new HashSet<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Fields other than the three of interest are skipped whole, nested structures
                // included, through the depth-limited skip.
                if (!name.equals("tag_name") && !name.equals("draft") && !name.equals("prerelease")) {
                    skip(reader, 0);
                    continue;
                }
                // A repeated tag_name, draft or prerelease fails instead of letting a later value
                // override an earlier one.
                if (!names.add(name)) {
                    throw new IOException("Duplicate release field: " + name);
                }
                if (name.equals("tag_name")) {
                    if (reader.peek() != JsonToken.STRING) {
                        throw new IOException("Expected tag string");
                    }
                    tag = reader.nextString();
                } else {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        throw new IOException("Expected release boolean");
                    }
                    boolean value = reader.nextBoolean();
                    if (name.equals("draft")) {
                        draft = value;
                    } else {
                        prerelease = value;
                    }
                }
            }
            reader.endObject();
            // Requires that nothing follows the object and that all three fields were present; a
            // missing field is still null and fails here.
            if (reader.peek() != JsonToken.END_DOCUMENT
                    || tag == null || draft == null || prerelease == null) {
                throw new IOException("Incomplete release JSON");
            }
            // Drafts and prereleases yield empty, the same result as no release, before the tag is
            // validated.
            if (draft || prerelease) {
                return Optional.empty();
            }
            // A stable release whose tag ReleaseVersion rejects is reported as an error, not as an
            // empty result.
            if (!ReleaseVersion.isStable(tag)) {
                throw new IOException("Unsupported stable release tag: " + tag);
            }
            return Optional.of(new Release(tag));
        } catch (IllegalStateException exception) {
            throw new IOException("Invalid release JSON", exception);
        }
    }

    /**
     * Consumes one value of any shape, recursing into objects and arrays with depth plus one, so
     * the recursion on nested unknown fields stays bounded. For example, a scalar inside 33 nested
     * arrays is reached at depth 33 and fails. Scalars go straight to skipValue.
     */
    private static void skip(JsonReader reader, int depth) throws IOException {
        if (depth > 32) {
            throw new IOException("Release JSON nesting limit exceeded");
        }

        switch (reader.peek()) {
            case BEGIN_OBJECT -> {
                reader.beginObject();
                while (reader.hasNext()) {
                    reader.nextName();
                    skip(reader, depth + 1);
                }
                reader.endObject();
            }

            case BEGIN_ARRAY -> {
                reader.beginArray();
                while (reader.hasNext()) {
                    skip(reader, depth + 1);
                }
                reader.endArray();
            }

            default -> reader.skipValue();
        }
    }

    /**
     * Immutable result holding the release tag and the fixed release page link.
     */
    public static final class Release {
        public final String version;
        public final String url;

        Release(String version) {
            this.version = version;
            this.url = RELEASE_PAGE;
        }
    }

    /**
     * Source of a fresh HttpURLConnection for each fetch.
     */
    interface Connections {
        HttpURLConnection open() throws IOException;
    }
}
