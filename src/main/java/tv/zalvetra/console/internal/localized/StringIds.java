package tv.zalvetra.console.internal.localized;

/**
 * The constant names double as the keys accepted by StringBundle.getString(String), so renaming
 * one changes which text names resolve.
 */
public class StringIds {

	enum StringId {
		install,
		cancel,
        ok,
		framework_install_failed_prompt_title,
		install_required_cannot_continue_message,
		update_required_cannot_continue_message,
		framework_install_prompt_title,
		framework_update_required_message,
		framework_install_required_message,
		framework_installing_progress_title,
		framework_installing_progress_message
	}

}
