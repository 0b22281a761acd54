package syvidor;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's settings.
 */
public final class Settings {

    /** The values set so far. */
    private final Map<SettingKey<?>, Object> values = new HashMap<SettingKey<?>, Object>();

    /**
     Returns the value of a setting.
     @param key the setting.
     @return the value set for it, or its default value if none is set.
     */
    @SuppressWarnings("unchecked")
    public final <T> T get(final SettingKey<T> key) {
        return values.containsKey(key) ? (T) values.get(key) : key.defaultValue;
    }

    /** Sets the value of a setting. */
    public final <T> void set(final SettingKey<T> key, final T value) {
        values.put(key, value);
    }
}
