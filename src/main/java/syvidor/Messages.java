package syvidor;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts from the resource bundles (e.g. "Resources/Bundles/Message/Message").
 */
final class Messages {
    private Messages() {
    }

    /**
     * Returns the text of key in bundle, with args put in by MessageFormat when there are any. A
     * key or bundle that is not there gives the key itself.
     */
    static String get(final String bundle, final String key, final Object... args) {
        final String text;
        try {
            text = ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
