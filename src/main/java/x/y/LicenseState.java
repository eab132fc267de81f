package x.y;

import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

record LicenseState(
        String status,
        String product,
        String fingerprint,
        String licenseId,
        String customer,
        long issuedAt,
        long entitlementUntil,
        long offlineUntil,
        Set<String> features,
        String message
) {
    static LicenseState locked(String message) {
        return new LicenseState(
                x_2.d("", -2114739265),
                "",
                "",
                "",
                "",
                Instant.now().getEpochSecond(),
                0,
                0,
                Collections.emptySet(),
                message == null ? x_2.d("", 98395209) : message
        );
    }

    static LicenseState fromPayload(Map<String, Object> p) {
        Set<String> features = new LinkedHashSet<>();
        if (p.get(x_2.d("", -2028702510)) instanceof Iterable<?> value) {
            for (Object o : value) features.add(String.valueOf(o));
        }
        return new LicenseState(
                text(p, x_2.d("", -1642700102), x_2.d("", 2060772632)).toUpperCase(Locale.ROOT),
                text(p, x_2.d("", -1026711657), ""),
                text(p, x_2.d("", -1284525585), ""),
                text(p, x_2.d("", 1867109311), ""),
                text(p, x_2.d("", 1511685594), ""),
                number(p, x_2.d("", -1617648608)),
                number(p, x_2.d("", 1112075120)),
                number(p, x_2.d("", 494936913)),
                Collections.unmodifiableSet(features),
                text(p, x_2.d("", 1354862900), "")
        );
    }

    boolean isTrial() {
        return x_2.d("", 959301260).equals(status);
    }

    boolean isActive() {
        return x_2.d("", 1974807570).equals(status);
    }

    boolean operational(long now) {
        if (now > offlineUntil) return false;
        if (isActive()) return entitlementUntil == 0 || now <= entitlementUntil;
        return isTrial() && entitlementUntil > 0 && now <= entitlementUntil;
    }

    long daysRemaining(long now) {
        if (entitlementUntil <= 0) return -1;
        return (Math.max(0, entitlementUntil - now) + 86_399) / 86_400;
    }

    private static String text(Map<String, Object> p, String key, String fallback) {
        Object v = p.get(key);
        return v == null ? fallback : String.valueOf(v);
    }

    private static long number(Map<String, Object> p, String key) {
        return p.get(key) instanceof Number n ? n.longValue() : 0L;
    }
}
