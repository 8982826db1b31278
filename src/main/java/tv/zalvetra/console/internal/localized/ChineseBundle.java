/*
 * Supplies simplified-Chinese text for all eleven string ids. StringBundle.init registers it after
 * the English bundle, so the bare Chinese fallback key is still free and this bundle takes it.
 */
package tv.zalvetra.console.internal.localized;

import java.util.Locale;

import static tv.zalvetra.console.internal.localized.StringIds.StringId.*;

public class ChineseBundle extends StringBundle {
    @Override
    protected Locale getLocale()
    {
        return Locale.SIMPLIFIED_CHINESE;
    }

    @Override
    protected Locale getFallbackLocale()
    {
        // This is stored only if no bundle already holds plain "zh". Lookup is by exact locale, so
        // a request for zh_TW still finds nothing.
        return Locale.CHINESE;
    }

    @Override
    protected void populate()
    {
        // Each id here must also be filled in the English bundle, or getString will throw for that
        // locale.
        addString(install, "安装");
        addString(cancel,"取消");
        addString(ok, "确定");
        addString(framework_install_failed_prompt_title,"错误");
        addString(install_required_cannot_continue_message,
                "OUYA Framework尚未安装。您必须安装OUYA Framework才可以玩本游戏。");
        addString(update_required_cannot_continue_message,
                "OUYA Framework尚未更新。您必须更新OUYA Framework才可以玩本游戏。");
        addString(framework_install_prompt_title,"提示");
        addString(framework_update_required_message,
                "要玩本游戏，您需要更新OUYA Framework。您想现在更新吗？");
        addString(framework_install_required_message,
                "要玩本游戏，您需要安装OUYA Framework。您想现在安装吗？");
        addString(framework_installing_progress_title,"正在初始化");
        addString(framework_installing_progress_message, "正在初始化OUYA Framework");
    }
}
