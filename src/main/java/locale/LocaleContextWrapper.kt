/*
 * Builds a context whose resources resolve in English while keeping the device's region and
 * variant.
 */
package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

// 构造一份“英文语言 + 当前地区”的资源配置
object LocaleContextWrapper {

    /**
     * For example, a device locale of fr-CA yields en-CA. The original context is left unchanged,
     * and the returned context carries the new configuration.
     */
    fun applyEnglishLocale(context: Context): Context {
        val currentLocale = context.resources.configuration.locales[0]
        val newLocale = Locale.Builder()
            .setLanguage("en") // 固定 IETF BCP-47 语言代码
            .setRegion(currentLocale.country) // 保留原有国家信息
            .apply {
                // A variant is copied only when present; an empty region from the current locale
                // leaves the new locale without one.
                if (currentLocale.variant.isNotEmpty()) {
                    setVariant(currentLocale.variant)
                }
            }
            .build()

        val config = Configuration(context.resources.configuration).apply {
            setLocale(newLocale)
        }
        return context.createConfigurationContext(config)
    }
}
