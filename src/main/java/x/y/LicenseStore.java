package x.y;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

final class LicenseStore {
    private final Path file;
    private final String fingerprint;
    private final Properties values = new Properties();

    LicenseStore(Path dir, String fingerprint) {
        this.file = dir.resolve(x_2.d("", -788833819));
        this.fingerprint = fingerprint;
        load();
    }

    synchronized String token() {
        return values.getProperty(x_2.d("", -959930703), "");
    }

    synchronized void token(String signedPayload) {
        values.setProperty(x_2.d("", -698356274), signedPayload == null ? "" : signedPayload);
        values.setProperty(x_2.d("", -1236116174), Long.toString(System.currentTimeMillis()));
        save();
    }

    synchronized String licenseKey() {
        try {
            return n.decryptLocal(values.getProperty(x_2.d("", -507358330), ""), fingerprint);
        } catch (Exception ignored) {
            return "";
        }
    }

    synchronized void licenseKey(String key) {
        try {
            values.setProperty(x_2.d("", -1108678988), n.encryptLocal(key == null ? "" : key.trim(), fingerprint));
        } catch (Exception e) {
            throw new IllegalStateException(x_2.d("", 856674356), e);
        }
        save();
    }

    synchronized void clearKey() {
        values.remove(x_2.d("", 817205166));
        save();
    }

    private void load() {
        if (!Files.exists(file)) return;
        try (InputStream in = Files.newInputStream(file)) {
            values.load(in);
        } catch (Exception ignored) {
            values.clear();
        }
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(temp)) {
                values.store(out, x_2.d("", -768839826));
            }
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            throw new IllegalStateException(x_2.d("", 727933208), e);
        }
    }
}
