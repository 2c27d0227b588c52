package dev.che1s.litesigninbedrock.update;

/** Stable tags: an optional leading v, then dot-separated ASCII numbers. */
final class ReleaseVersion {
    static boolean isStable(String tag) {
        for (String part : parts(tag == null ? "" : tag)) {
            if (!part.matches("[0-9]+")) {
                return false;
            }
        }
        return true;
    }

    /** Compared number by number, a missing part as 0, exactly at any length. */
    static boolean isNewer(String latest, String installed) {
        if (!isStable(latest) || !isStable(installed)) {
            return false;
        }
        String[] a = parts(latest);
        String[] b = parts(installed);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = number(a, i), y = number(b, i);
            int order = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (order != 0) {
                return order > 0;
            }
        }
        return false;
    }

    private static String[] parts(String tag) {
        return (tag.startsWith("v") ? tag.substring(1) : tag).split("\\.", -1);
    }

    private static String number(String[] parts, int i) {
        return i < parts.length ? parts[i].replaceFirst("^0+", "") : "";
    }
}
