/*
 * Keeps a static registry from locales to bundles, and each bundle's own map from StringId to
 * text. init must run before forLocale, or every lookup throws MissingResourceException. init
 * registers the concrete bundles, which fill their maps through addString in populate. Callers
 * then pick a bundle by exact locale and read text by id or by id name.
 */
package tv.zalvetra.console.internal.localized;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

public abstract class StringBundle {

    protected abstract void populate();

    protected abstract Locale getLocale();

    protected abstract Locale getFallbackLocale();
    private final HashMap<StringIds.StringId,String> strings = new HashMap<>();
    /**
     * Keyed by exact Locale, so en_US and en are separate entries and are not matched by language.
     */
    private static final HashMap<Locale,StringBundle> bundles = new HashMap<>();
    /**
     * Static guard that makes repeated init calls do nothing after the first.
     */
    private static boolean initialized = false;

    public static void init()
    {
        if (!initialized) {
            register(new EnglishBundle());
            register(new ChineseBundle());
            // Order matters: this copies the English entry, which exists only after the English
            // bundle has been registered.
            bundles.put(Locale.ROOT, bundles.get(Locale.ENGLISH));
            initialized = true;
        }
    }

    private static void register(StringBundle bundle)
    {
        bundles.put(bundle.getLocale(), bundle);
        // The first bundle to claim a fallback locale keeps it, so registration order decides
        // which bundle serves a bare language.
        if (!bundles.containsKey(bundle.getFallbackLocale())) {
            bundles.put(bundle.getFallbackLocale(), bundle);
        }
        bundle.populate();
    }

    /**
     * baseKey plays no part in the lookup. For example, Locale.US returns the English bundle,
     * while Locale.UK has no entry and throws.
     */
    public static StringBundle forLocale(String baseKey, Locale locale) throws java.util.MissingResourceException
    {
        if (locale == null)
        {
            throw new NullPointerException();
        }
        StringBundle result = bundles.get(locale);
        if (result == null)
        {
            throw new java.util.MissingResourceException(
                    "No loaded resource for locale: " + locale.toString(),
                    "tv.zalvetra.console.internal.resources.ResourceBundle",
                    locale.toString()
                );
        }
        return result;
    }

    public final String getString(String resourceKey) throws MissingResourceException
    {
        // Enum valueOf throws IllegalArgumentException, not MissingResourceException, when the
        // name matches no constant.
        return getString(StringIds.StringId.valueOf(resourceKey));
    }

    public final String getString(StringIds.StringId resourceKey) throws MissingResourceException
    {
        String result = strings.get(resourceKey);
        if (result == null)
        {
            throw new MissingResourceException(
                    "No string for id",
                    this.getClass().getName(),
                    resourceKey.name()
                );
        }
        return result;
    }

    protected final void addString(StringIds.StringId resourceKey, String translation)
    {
        // A duplicate is logged but not rejected; the later translation replaces the earlier one.
        if (strings.containsKey(resourceKey))
        {
            Log.w("ResourceBundle",
                    String.format("Registering duplicate resource: %s = \"%s\", overrides \"%s\"",
                            resourceKey.name(),
                            translation,
                            strings.get(resourceKey)));
        }
        strings.put(resourceKey, translation);
    }
}
