package config

/**
 * Holds the SharedPreferences file name; tests read settings from this file through SPUtils.
 */
object SpConfig {
    fun getSpName() = "app_config"
}
