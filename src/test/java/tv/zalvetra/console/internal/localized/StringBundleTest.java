/*
 * Tests how StringBundle.forLocale looks up string bundles for a bundle key. US, ENGLISH and ROOT
 * get one shared English bundle, and SIMPLIFIED_CHINESE and CHINESE get one Chinese bundle. Other
 * locales throw MissingResourceException, a null locale throws NullPointerException, and an
 * unknown string name throws IllegalArgumentException.
 */
package tv.zalvetra.console.internal.localized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Test;

public class StringBundleTest {
	static final String KEY = "tv.zalvetra.console.internal.resources.ResourceBundle";

	@Test
	public void localesFindTheirBundleByIdAndByName() {
		// init runs twice, so a repeated init must leave lookups working.
		StringBundle.init();
		StringBundle.init();
		StringBundle english = StringBundle.forLocale(KEY, Locale.US);
		assertSame(english, StringBundle.forLocale(KEY, Locale.ENGLISH));
		assertSame(english, StringBundle.forLocale(KEY, Locale.ROOT));
		assertEquals("OK", english.getString(StringIds.StringId.ok));
		// Strings can be read by their StringIds entry or by name, and both give the same English
		// text.
		assertEquals("INSTALL", english.getString("install"));

		StringBundle chinese = StringBundle.forLocale(KEY, Locale.SIMPLIFIED_CHINESE);
		assertSame(chinese, StringBundle.forLocale(KEY, Locale.CHINESE));
		assertEquals("取消", chinese.getString("cancel"));
	}

	@Test
	public void otherLocalesAndNamesAreRefused() {
		StringBundle.init();
		for (Locale locale : new Locale[] { Locale.UK, Locale.TRADITIONAL_CHINESE, Locale.GERMAN }) {
			try {
				StringBundle.forLocale(KEY, locale);
				fail(locale.toString());
			} catch (MissingResourceException e) {
				// The exception's key is the refused locale's string, which tells a caller which
				// locale failed.
				assertEquals(locale.toString(), e.getKey());
			}
		}
		try {
			StringBundle.forLocale(KEY, null);
			fail();
		} catch (NullPointerException e) {
		}
		try {
			StringBundle.forLocale(KEY, Locale.US).getString("no_such_string");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
