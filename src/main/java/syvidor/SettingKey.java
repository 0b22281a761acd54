package syvidor;

/**
 * The key of an application setting, with the type of its value and the value used until one is
 * set.
 * @param <T> the type of the setting's value.
 */
public final class SettingKey<T> {

    /** The format of distances. */
    public static final SettingKey<NumberFormat> T_DISTANCE =
            new SettingKey<NumberFormat>("Distance", new NumberFormat("kilometres", "km", 1000));

    /** How dates and times are shown. */
    public static final SettingKey<DateDisplay> G_DATE =
            new SettingKey<DateDisplay>("Date", new DateDisplay(DateSystem.UNIVERSAL_TIME));

    /** The name of the setting. */
    public final String name;

    /** The value used while none is set. */
    public final T defaultValue;

    private SettingKey(final String name, final T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
