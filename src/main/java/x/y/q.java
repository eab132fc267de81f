package x.y;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

record q(String serverUrl, String product, int connectTimeoutMs, int requestTimeoutMs, int checkIntervalHours) {
    static q load(Path folder) throws IOException {
        Files.createDirectories(folder);
        Path file = folder.resolve(x_2.d("", -204904520));
        if (!Files.exists(file)) {
            Files.writeString(file, x_2.d("", 179078808), StandardCharsets.UTF_8);
        }

        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String clean = line.strip();
            if (clean.isEmpty() || clean.startsWith("#")) continue;
            int idx = clean.indexOf(':');
            if (idx <= 0) continue;
            String key = clean.substring(0, idx).trim();
            String value = stripQuotes(clean.substring(idx + 1).trim());
            values.put(key, value);
        }

        String serverUrl = values.getOrDefault(x_2.d("", -1212645873), x_2.d("", -263695054)).replaceAll(x_2.d("", 1017336153), "");
        String product = values.getOrDefault(x_2.d("", 86454676), x_2.d("", 633043259)).trim();
        int connectTimeoutMs = integer(values.get(x_2.d("", 920387769)), 3000, 1000, 15000);
        int requestTimeoutMs = integer(values.get(x_2.d("", -1592031804)), 6000, 2000, 30000);
        int checkIntervalHours = integer(values.get(x_2.d("", 1559607081)), 6, 1, 24);
        return new q(serverUrl, product, connectTimeoutMs, requestTimeoutMs, checkIntervalHours);
    }

    private static String stripQuotes(String value) {
        if (value.length() >= 2 && ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'")))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static int integer(String raw, int fallback, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(raw)));
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
