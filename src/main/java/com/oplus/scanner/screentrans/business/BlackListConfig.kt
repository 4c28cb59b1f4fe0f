package com.oplus.scanner.screentrans.business

/**
 * The apps on whose screens translation is not offered, as the cloud configuration lists them
 * (saved under pref_screen_translation_black_list). Until a list has been fetched the built-in
 * defaults apply; none are known here, so the default list is empty.
 */
class BlackListConfig {

    class App(val packageName: String)

    companion object {
        @JvmStatic
        fun getDefaultApps(): List<App> = emptyList()
    }
}
