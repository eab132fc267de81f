package x.y;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class o {
    private final q config;
    private final HttpClient client;

    o(q config) {
        this.config = config;
        this.client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(config.connectTimeoutMs()))
                .followRedirects(HttpClient.Redirect.NEVER)
                .build();
    }

    String startTrial(String key, String fingerprint) throws Exception {
        return post(x_2.d("", -1734820311), body(key, fingerprint, ""));
    }

    String check(String key, String fingerprint, String previousToken) throws Exception {
        return post(x_2.d("", -448182435), body(key, fingerprint, previousToken));
    }

    String activate(String key, String fingerprint, String previousToken) throws Exception {
        return post(x_2.d("", 86453721), body(key, fingerprint, previousToken));
    }

    private Map<String, Object> body(String key, String fingerprint, String previousToken) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(x_2.d("", 1413580395), config.product());
        body.put(x_2.d("", 1132460889), key);
        body.put(x_2.d("", 1775291903), fingerprint);
        body.put(x_2.d("", -921013980), previousToken == null ? "" : previousToken.trim());
        body.put(x_2.d("", -1439797689), UUID.randomUUID().toString());
        body.put(x_2.d("", -1312947649), Instant.now().getEpochSecond());
        return body;
    }

    private String post(String path, Map<String, Object> body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.serverUrl() + path))
                .timeout(Duration.ofMillis(config.requestTimeoutMs()))
                .header(x_2.d("", -1677213427), x_2.d("", 138103368))
                .header(x_2.d("", 306327800), x_2.d("", -1310541583))
                .header(x_2.d("", 88965669), x_2.d("", -1274283215))
                .POST(HttpRequest.BodyPublishers.ofString(w.stringify(body)))
                .build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IllegalStateException("License API HTTP " + response.statusCode());
        }
        Map<String, Object> json = w.object(response.body());
        Object ok = json.get(x_2.d("", -1573181351));
        if (ok == null || String.valueOf(ok).isBlank()) {
            throw new IllegalStateException(String.valueOf(json.getOrDefault(x_2.d("", -666427053), x_2.d("", 1202376453))));
        }
        return String.valueOf(ok);
    }
}
