/*
 * Keeps the current translation source and target languages, works out which pairs are supported,
 * and saves the choice in preferences. The constructor fills the base, secondary and omni support
 * maps and picks defaults at once. It then posts a worker task that either loads the omni
 * configuration through OmniTranslator or falls back to the defaults, sets loaded and calls
 * onLanguageReset on listeners. Every query goes through supportMap, which picks the omni map or
 * the base map on each call. The maps, flags and TTS list are shared across threads: map rebuilds
 * and reads lock on this, and the listener list locks on itself.
 */
package com.oplus.scanner.unit.translate.engine.language

import android.util.ArrayMap
import app.main.CarApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.scanner.common.utils.JsonParseUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.RegionUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.unit.translate.engine.omni.OmniTranslator
import com.oplus.scanner.unit.translate.engine.utils.OmniTranslateUtils
import java.util.Locale

class LanguageManager {
    /**
     * Written only when no valid saved pair exists on an export build: true when the system locale
     * is not an available language, in which case toLanguage keeps its previous value.
     */
    private var systemLanguageMissing: Boolean = false

    companion object {
        private const val TAG = "TranslateEngine.LanguageManager"

        private const val PREF_UNIFIED_TRANSLATE_FROM_LANGUAGE = "pref_unified_translate_from_language"
        private const val PREF_UNIFIED_TRANSLATE_TO_LANGUAGE = "pref_unified_translate_to_language"

        /**
         * Code for Language.AUTO; after an omni load it keys the row whose targets are every shown
         * language.
         */
        private const val SPECIAL_LANGUAGE = "auto"

        /**
         * Renames the JVM getter so that it does not clash with the explicit getInstance() below;
         * the lazy delegate builds a single instance.
         */
        @get:JvmName("instanceLazy")
        val instance by lazy { LanguageManager() }

        @JvmStatic
        fun getInstance(): LanguageManager = instance

        /**
         * Turns codes from preferences, support maps and setters into Language values; codes not
         * listed here are dropped from the lists and ignored by the code setters.
         */
        private val LANGUAGE_CODE_MAP: HashMap<String, Language> by lazy {
            hashMapOf<String, Language>(
                SPECIAL_LANGUAGE to Language.AUTO,
                "zh" to Language.CHINESE,
                "zh-TW" to Language.CHINESETW,
                "en" to Language.ENGLISH,
                "ja" to Language.JAPANESE,
                "ko" to Language.KOREAN,
                "de" to Language.GERMAN,
                "it" to Language.ITALIANO,
                "fr" to Language.FRENCH,
                "es" to Language.SPANISH,
                "vi" to Language.VIETNAMESE,
                "th" to Language.THAI,
                "ms" to Language.MALAY,
                "id" to Language.INDONESIAN,
                "tl" to Language.FILIPINO,
                "ru" to Language.RUSSIA,
                "pt" to Language.PORTUGUESE,
                "hi" to Language.HINDI,
                "tr" to Language.TURKISH,
                "mn" to Language.MONGOLIAN,
                "ur" to Language.URDU,
                "ar" to Language.ARABIC,
                "km" to Language.CAMBODIAN,
                "bn" to Language.BENGALI,
                "pl" to Language.POLISH,
                "kn" to Language.KANNADA,
                "mr" to Language.MARATHI,
                "gu" to Language.GUJARATI,
                "ta" to Language.TAMIL,
                "ml" to Language.MALAYALAM,
                "te" to Language.TELUGU,
                "pa" to Language.PUNJABI,
            )
        }

        /**
         * Read only by the get*LanguageCode methods on non-overseas devices; a Language missing
         * here yields an empty string there.
         */
        private val NOT_SUPPORT_UNIT_PARAMS: HashMap<Language, String> by lazy {
            hashMapOf<Language, String>(
                Language.CHINESE to "中文",
                Language.ENGLISH to "英语",
                Language.JAPANESE to "日语",
                Language.KOREAN to "韩语",
                Language.FRENCH to "法语",
                Language.SPANISH to "西班牙语",
                Language.VIETNAMESE to "越南语",
            )
        }
    }

    /**
     * When non-null, overrides the Wi-Fi check in supportMap: true selects the omni map and false
     * the base map.
     */
    private var needClearCache: Boolean? = null
    /**
     * Filled only from a parsed omni configuration, so isTtsSupported stays false for every
     * language until such a load succeeds.
     */
    private val ttsLanguages = ArrayList<String>()

    /**
     * Orders by sortOrder; compareValues puts a null side first.
     */
    private class LanguageComparator: Comparator<Language> {
        override fun compare(o1: Language?, o2: Language?): Int {
            return compareValues(o1?.sortOrder, o2?.sortOrder)
        }
    }

    /**
     * Each map goes from a list of source codes to a list of target codes. The base and secondary
     * maps are written only through addSupport, while the omni map is rebuilt from the omni
     * configuration.
     */
    private val baseSupportMap = ArrayMap<List<String>, List<String>>()
    private val secondarySupportMap = ArrayMap<List<String>, List<String>>()
    private val omniSupportMap = ArrayMap<List<String>, List<String>>()

    /**
     * Volatile because the worker thread sets it, while addLanguageListener and isLoaded read it
     * from callers' threads.
     */
    @Volatile
    private var loaded: Boolean = false

    /**
     * True only after an omni configuration has been parsed; checkLoadedFor starts a reload while
     * it is false.
     */
    @Volatile
    private var omniLanguageReady: Boolean = false

    /**
     * The public setters below bypass the private setter and do no validation; nothing is saved
     * until saveAndNotifyChanged.
     */
    var fromLanguage: Language = Language.ENGLISH
        private set
    var toLanguage: Language = Language.CHINESE
        private set

    private val application = CarApplication.instance.application
    /**
     * Read once at construction for the get*LanguageCode methods, whereas initLanguage asks
     * RegionUtils again on every call.
     */
    private val overseas = RegionUtils.isOverseas(application)

    /**
     * Puts the same list objects into all three maps, so until an omni load the omni map matches
     * the base map. A repeated key list replaces the earlier entry.
     */
    private fun addSupport(from: List<String>, to: List<String>) {
        baseSupportMap[from] = to
        omniSupportMap[from] = to
        secondarySupportMap[from] = to
    }

    /**
     * Filters the codes that can appear from the omni configuration and the system locale. Export
     * builds also allow bn, tr and pl.
     */
    private fun getSupportedList() : List<String> {
        if (!PkgUtils.isExport(application)) {
            return listOf(
                "zh", "zh-TW", "en", "ja", "ko",
                "id", "hi", "es", "pt", "th",
                "ms", "it", "fr", "vi", "ru",
                "tl", "ur", "de", "ar", "km",
            )
        } else {
            return listOf(
                "zh", "zh-TW", "en", "ja", "ko",
                "id", "hi", "es", "pt", "th",
                "ms", "it", "fr", "vi", "ru",
                "tl", "ur", "de", "ar", "km",
                "bn", "tr", "pl",
            )
        }
    }

    private val omniLanguages = listOf("en", "ja", "ko", "it", "fr", "es", "vi", "th", "ms", "id", "tl", "ru", "pt", "hi")
    private val photoLanguages = listOf("zh", "zh-TW", "en", "ja", "ko", "it", "fr", "es", "vi", "th", "ms", "id", "tl", "ru", "pt", "hi")
    private val unitLanguages = listOf("en", "ja", "ko", "es")
    private val fallbackLanguages = listOf("hi", "zh", "th", "id", "es")

    // Declared before init: the worker's onCreated may notify the listeners before the constructor ends.
    private val languageListeners = ArrayList<LanguageListener>()

    /**
     * Every field that initLanguage reads is declared above this block, so it is initialized
     * first. Defaults exist before the constructor returns, and the slower load runs on a worker.
     */
    init {
        initLanguage()
        ThreadUtils.postToWork {
            onCreated()
        }
    }

    /**
     * Does nothing when omni translation is off; otherwise it reloads asynchronously, and
     * listeners get onLanguageReset when the load finishes.
     */
    fun refreshOmniLanguages() {
        if (!OmniTranslateUtils.isOmniTranslateEnable(application)) return
        startOmniLoad()
    }

    private fun saveDefaultLanguages() {
        PreferenceUtils.putPreference(application, PREF_UNIFIED_TRANSLATE_FROM_LANGUAGE, fromLanguage.code)
        PreferenceUtils.putPreference(application, PREF_UNIFIED_TRANSLATE_TO_LANGUAGE, toLanguage.code)
    }

    /**
     * Keeps the saved pair only if both codes parse and the pair exists in the current supportMap.
     * For example, a saved en→zh on a non-overseas device matches the base row
     * [en,ja,ko,fr,es]→[zh] and is kept, while en→fr is rejected and defaults are used. The
     * default source is AUTO only when some key list contains "auto", which happens only after an
     * omni load; otherwise it is ENGLISH.
     */
    private fun setDefaultFromAndToLanguage() {
        val prefFrom = getPrefLanguage(PREF_UNIFIED_TRANSLATE_FROM_LANGUAGE)
        val prefTo = getPrefLanguage(PREF_UNIFIED_TRANSLATE_TO_LANGUAGE)
        LogUtils2.logDebug(TAG, "setDefaultFromAndToLanguage sp $prefFrom $prefTo")
        if (prefFrom != null && prefTo != null && isValidPair(prefFrom, prefTo)) {
            fromLanguage = prefFrom
            toLanguage = prefTo
        } else {
            fromLanguage = if (fromLanguageList().contains(Language.AUTO)) Language.AUTO else Language.ENGLISH
            if (PkgUtils.isExport(application)) {
                val currentToSystemLanguage = getSystemLanguage()
                LogUtils2.logInfo(TAG, "   currentToSystemLanguage:$currentToSystemLanguage")
                if (currentToSystemLanguage == null) {
                    systemLanguageMissing = true
                } else {
                    systemLanguageMissing = false
                    toLanguage = currentToSystemLanguage
                }
            } else {
                toLanguage = Language.CHINESE
            }
        }
        LogUtils2.logDebug(TAG, "setDefaultFromAndToLanguage $fromLanguage $toLanguage")
    }

    /**
     * A stored code that LANGUAGE_CODE_MAP does not contain yields null, which makes the caller
     * use defaults.
     */
    private fun getPrefLanguage(key: String): Language? {
        val code = PreferenceUtils.getPreference(application, key, "")
        return LANGUAGE_CODE_MAP[code]
    }

    /**
     * Locks the same monitor as setOmniSupportLanguage and supportMap. It wipes all support data,
     * including the omni rows, TTS list and both flags, and then adds the fixed base pairs.
     */
    @Synchronized
    private fun initLanguage() {
        LogUtils2.logDebug(TAG, "initLanguage")
        resetSupport()

        addSupport(
            listOf("zh"),
            listOf("en", "ja", "ko", "fr", "es", "vi"),
        )

        if (RegionUtils.isOverseas(application)) {
            addSupport(
                listOf("en", "ja", "ko"),
                listOf("zh"),
            )
        } else {
            addSupport(
                listOf("en", "ja", "ko", "fr", "es"),
                listOf("zh"),
            )
        }

        setDefaultFromAndToLanguage()
    }

    /**
     * Keeps only the primary subtag: "zh-Hant-TW" becomes "zh" and so gives CHINESE, never
     * CHINESETW, and "pt-BR" gives PORTUGUESE. A code outside getSupportedList, such as "mn",
     * gives null.
     */
    private fun getSystemLanguage(): Language? {
        val systemCode = Locale.getDefault().toLanguageTag().substringBefore('-')
        return availableLanguages().find { it.code == systemCode }
    }

    /**
     * Goes through Language.entries in declaration order; the LinkedHashSet keeps that order while
     * removing duplicates.
     */
    private fun availableLanguages(): List<Language> {
        val resultSet = LinkedHashSet<Language>()
        val validSet = getSupportedList()
        for (entry in Language.entries) {
            if (validSet.contains(entry.code)) {
                resultSet.add(entry)
            }
        }
        return resultSet.toList()
    }

    private fun isValidPair(language: Language, language2: Language): Boolean {
        return fromLanguageList().contains(language) && toLanguageList(language).contains(language2)
    }

    /**
     * Also clears loaded and omniLanguageReady, so a later reader sees "not loaded" until
     * setDefaultLanguage or an omni load sets the flags again.
     */
    private fun resetSupport() {
        LogUtils2.logDebug(TAG, "resetAllSupport")
        omniLanguageReady = false
        loaded = false
        ttsLanguages.clear()
        baseSupportMap.clear()
        omniSupportMap.clear()
        secondarySupportMap.clear()
    }

    /**
     * Each call posts its own load; overlapping loads run their rebuilds one after another because
     * of the synchronized block in setOmniSupportLanguage.
     */
    private fun startOmniLoad() {
        ThreadUtils.postToWork {
            loadOmniLanguages()
        }
    }

    private fun loadOmniLanguages() {
        val config = OmniTranslator().loadLanguageConfig()
        setOmniSupportLanguage(config)
    }

    /**
     * Always starts from setDefaultLanguage, so a null or unparsable configuration leaves the base
     * pairs in place. On success it rebuilds only the omni map: with configuration keys [en, zh,
     * mn], mn is dropped, giving auto→[en,zh], en→[zh] and zh→[en]. Defaults are then chosen
     * again, now with AUTO available as a source.
     */
    private fun setOmniSupportLanguage(rawData: String?) {
        synchronized(this) {
        if (rawData == null) {
            setDefaultLanguage()
            LogUtils2.logWarn(TAG, "omni support language is empty! set default")
        } else {
            val omniSupport = JsonParseUtils.fromJson<OmniSupportLanguage>(
                rawData, object :
                    TypeToken<OmniSupportLanguage>() {}.type
            )
            setDefaultLanguage()
            if (omniSupport == null) {
                LogUtils2.logWarn(TAG, "omniSupport == null  setDefaultLanguage ")
            } else {
                val keyList = omniSupport.photoTranslate.keys.toList()
                omniSupportMap.clear()
                ttsLanguages.clear()
                val showLanguage = mutableListOf<String>()
                val supportedList = getSupportedList()
                for (code in keyList) {
                    if (supportedList.contains(code)) {
                        showLanguage.add(code)
                    }
                }
                omniSupportMap[listOf(Language.AUTO.code)] = arrayListOf<String>().apply { addAll(showLanguage) }
                for (code in showLanguage) {
                    omniSupportMap[listOf(code)] = arrayListOf<String>().apply { addAll(showLanguage); remove(code) }
                }
                ttsLanguages.addAll(showLanguage)
                omniLanguageReady = true
                setDefaultFromAndToLanguage()
            }
            LogUtils2.logInfo(TAG, "omni support language is set")
        }
        }
        // Set and broadcast outside the this-lock, over a copy of the listener list, so callbacks
        // can add or remove listeners without disturbing the loop.
        loaded = true
        for (listener in synchronized(languageListeners) { languageListeners.toList() }) {
            listener.onLanguageReset()
        }
    }

    /**
     * initLanguage clears loaded, so this sets it back to true once the defaults are in place.
     */
    private fun setDefaultLanguage() {
        LogUtils2.logDebug(TAG, "setDefaultLanguage")
        initLanguage()
        loaded = true
    }

    /**
     * Callers of the plain setters must call this for the choice to be saved and for
     * onLanguageChanged to reach listeners.
     */
    fun saveAndNotifyChanged() {
        saveDefaultLanguages()
        for (languageListener in languageListeners) {
            languageListener.onLanguageChanged()
        }
    }

    /**
     * A duplicate is ignored. If loading already finished, the earlier broadcast has passed, so a
     * worker task sends this listener its reset or starts a reload; otherwise the pending load's
     * broadcast reaches it.
     */
    fun addLanguageListener(languageListener: LanguageListener) {
        synchronized(languageListeners) {
            if (languageListeners.contains(languageListener)) return
            if (loaded) {
                ThreadUtils.postToWork {
                    checkLoadedFor(languageListener)
                }
            }
            languageListeners.add(languageListener)
        }
    }

    /**
     * In the reload branch the listener is not called directly; it receives onLanguageReset from
     * setOmniSupportLanguage's broadcast if it is still registered then.
     */
    private fun checkLoadedFor(listener: LanguageListener) {
        if (OmniTranslateUtils.isOmniTranslateEnable(application) && !omniLanguageReady) {
            LogUtils2.logWarn(TAG, "omni language not init")
            startOmniLoad()
        } else {
            LogUtils2.logDebug(TAG, "language has loaded")
            listener.onLanguageReset()
        }
    }

    fun setFromLanguage(fromLanguage: Language) {
        this.fromLanguage = fromLanguage
    }

    fun setFromLanguageCode(fromLanguageCode: String) {
        // An unknown code leaves fromLanguage unchanged.
        fromLanguage = LANGUAGE_CODE_MAP[fromLanguageCode] ?: fromLanguage
    }

    fun setToLanguage(toLanguage: Language) {
        this.toLanguage = toLanguage
    }

    fun setToLanguageCode(toLanguageCode: String) {
        // An unknown code leaves toLanguage unchanged.
        toLanguage = LANGUAGE_CODE_MAP[toLanguageCode] ?: toLanguage
    }

    /**
     * Resolves both sides first, so a current value missing from its list is replaced by a listed
     * choice before the swap. The swapped pair is then saved and listeners notified.
     */
    fun swapLanguages() {
        val previousFrom = resolveFromLanguage()
        fromLanguage = resolveToLanguage()
        toLanguage = previousFrom
        saveAndNotifyChanged()
    }

    fun removeLanguageListener(languageListener: LanguageListener) {
        synchronized(languageListeners) { languageListeners.remove(languageListener) }
    }

    fun canSwitch(fromLanguage: Language, toLanguage: Language): Boolean {
        LogUtils2.logDebug(TAG, "can switch, from=${fromLanguage.code}, to=${toLanguage.code}")
        // Swapping is possible when the reverse direction is supported.
        for (e in supportMap.entries) {
            // Example with the non-overseas base map: zh→en is swappable because key
            // [en,ja,ko,fr,es] lists zh as a target, while zh→vi is not, since no key contains vi.
            val key = e.key
            val value = e.value
            if (key.contains(toLanguage.code) && value.contains(fromLanguage.code)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns a new map built under the lock, so callers can iterate while a worker rebuilds the
     * originals. For example, with needClearCache null and Wi-Fi connected, the omni map is used.
     */
    private val supportMap: Map<List<String>, List<String>>
        get() {
            val useOmni = needClearCache ?: NetworkUtils.isWifiConnected(application)
            return synchronized(this) { if (useOmni) omniSupportMap.toMap() else baseSupportMap.toMap() }
        }

    /**
     * When the current source is not listed, ENGLISH is chosen if present, else the first entry by
     * sortOrder. An empty list leaves it unchanged.
     */
    fun resolveFromLanguage(): Language {
        val languages = fromLanguageList()
        if (languages.isEmpty()) {
            return fromLanguage
        }
        if (!languages.contains(fromLanguage)) {
            fromLanguage = languages.takeIf { it.contains(Language.ENGLISH) }?.let { Language.ENGLISH } ?: languages.getOrElse(0) { Language.ENGLISH }
        }
        return fromLanguage
    }

    /**
     * Combines the source codes of every key list without duplicates, then sorts by sortOrder. If
     * iteration throws, the error is logged and the languages gathered so far are returned.
     */
    fun fromLanguageList(): List<Language> {
        val result = ArrayList<Language>()
        val ok = runCatching {
            for (it in supportMap.keys) {
                for (x in it) {
                    val language = LANGUAGE_CODE_MAP[x]
                    if (language != null && !result.contains(language)) {
                        result.add(language)
                    }
                }
            }
        }.exceptionOrNull()
        if (ok != null) {
            LogUtils2.logError(TAG, "getCurrentFromLanguageList error: " + ok.message)
        }

        sortLanguages(result)
        return result
    }

    private fun sortLanguages(languages: ArrayList<Language>) {
        if (languages.size > 1) {
            languages.sortWith(LanguageComparator())
        }
    }

    /**
     * Checks against targets for the current fromLanguage as stored, not as resolveFromLanguage
     * would correct it; a missing target becomes the first target by sortOrder.
     */
    fun resolveToLanguage(): Language {
        val toLanguageList = toLanguageList()
        if (toLanguageList.isEmpty()) {
            return toLanguage
        }
        if (!toLanguageList.contains(toLanguage)) {
            toLanguage = toLanguageList.first()
        }
        return toLanguage
    }

    /**
     * Gathers targets from every key list that contains the source code. For example, en on the
     * non-overseas base map matches [en,ja,ko,fr,es] and gives [CHINESE].
     */
    fun toLanguageList(from: Language? = null): List<Language> {
        val result = ArrayList<Language>()
        val code = from?.code ?: fromLanguage.code
        val ok = runCatching {
            for (t in supportMap.entries) {
                val from =t.key
                val to = t.value
                if (from.contains(code)) {
                    for (e in to) {
                        val language = LANGUAGE_CODE_MAP[e]
                        if (language != null) {
                            result.add(language)
                        }
                    }
                }
            }
        }.exceptionOrNull()
        if (ok != null) {
            LogUtils2.logError(TAG, "getCurrentToLanguageList error: " + ok.message)
        }

        sortLanguages(result)
        return result
    }

    /**
     * Overseas devices get the plain code; otherwise the NOT_SUPPORT_UNIT_PARAMS value is used, so
     * AUTO or THAI gives an empty string.
     */
    fun getFromLanguageCode(): String {
        return if (overseas) {
            fromLanguage.code
        } else {
            NOT_SUPPORT_UNIT_PARAMS[fromLanguage] ?: ""
        }
    }

    fun getToLanguageCode(): String {
        return if (overseas) {
            toLanguage.code
        } else {
            NOT_SUPPORT_UNIT_PARAMS[toLanguage] ?: ""
        }
    }

    fun isLoaded(): Boolean {
        return loaded
    }

    /**
     * The Gson serialization only feeds the log line; the answer is a plain code lookup in
     * ttsLanguages.
     */
    fun isTtsSupported(language: Language): Boolean {
        val gsonJson = Gson().toJson(ttsLanguages)
        LogUtils2.logInfo(TAG, "  tts: $gsonJson  code: ${language.code}")

        return ttsLanguages.contains(language.code)
    }

    /**
     * Runs once on the worker after construction. On the omni path, listeners are notified by
     * setOmniSupportLanguage; otherwise defaults are rebuilt and a copy of the listener list is
     * notified here.
     */
    private fun onCreated() {
        if (OmniTranslateUtils.isOmniTranslateEnable(application)) {
            startOmniLoad()
        } else {
            setDefaultLanguage()
            for (e in synchronized(languageListeners) { languageListeners.toList() }) {
                e.onLanguageReset()
            }
        }
    }
}
