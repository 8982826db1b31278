/*
 * Supplies the US-English text for all eleven string ids and serves as the default bundle. It is
 * registered first, so it claims plain English, and init then also maps Locale.ROOT to it.
 */
package tv.zalvetra.console.internal.localized;

import java.util.Locale;

import static tv.zalvetra.console.internal.localized.StringIds.StringId.*;

class EnglishBundle extends StringBundle {

	/**
	 * This override is public, which widens the protected abstract method it implements.
	 */
	@Override
	public Locale getLocale() {
		return Locale.US;
	}

	@Override
	public Locale getFallbackLocale() {
		// Because this bundle is registered first, plain English is always free here, and the ROOT
		// alias taken in init resolves to this bundle.
		return Locale.ENGLISH;
	}

	@Override
	protected void populate() {
		addString(install, "INSTALL");
		addString(ok, "OK");
		addString(cancel, "CANCEL");
		addString(framework_install_failed_prompt_title, "Error");
		// Escaped quotes keep the framework name quoted in the displayed text; the two literals
		// are joined with a single space at the seam.
		addString(install_required_cannot_continue_message,
				          "The \"OUYA Framework\" was not installed. "
						+ "\"OUYA Framework\" must be installed to play this game.");
		addString(update_required_cannot_continue_message,
				          "The \"OUYA Framework\" was not updated. "
				        + "\"OUYA Framework\" must be updated to play this game.");
		addString(framework_install_prompt_title, "Prompt");
		addString(framework_update_required_message,
				          "In order to play this game, you need to update \"OUYA Framework\". "
				        + "Would you like to update it now?");
		addString(framework_install_required_message,
				          "In order to play this game, you need to have the \"OUYA Framework\" installed. "
				        + "Would you like to install it now?");
		addString(framework_installing_progress_title, "Initializing");
		addString(framework_installing_progress_message, "Initializing OUYA Framework");
	}

}
