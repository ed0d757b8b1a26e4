package util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through the hidden android.os.SystemProperties class.
 */
public final class PropUtils {

    private PropUtils() {
    }

    /**
     * True when the property has a non-empty value.
     */
    public static boolean has(String key) {
        return !get(key).isEmpty();
    }

    /**
     * The property value, or "" when it is unset or cannot be read.
     */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Throwable ignored) {
            return "";
        }
    }
}
