/*
 * Holds the app's registries: a map from tag to activity class for routing, a list of service
 * creators, a list of inject creators, and a set of app module delegates. The first three are
 * built lazily on first use by running each registrar in the add functions in the listed order, so
 * they are filled once and keep that order. The module delegates are instead rebuilt on every
 * loadAppModules call. The lookups are exposed as static methods through @JvmStatic.
 * findRouterClass backs ORouter.launch, while findService, findInjectCreators and loadAppModules
 * scan or copy these registries.
 */
package com.oplus.scanner.router.api.init

import android.util.SparseArray
import com.oplus.scanner.common.utils.LogUtils2
import creator.InjectCreator
import creator.ServiceCreator
import app.module.registry.*
import app.ui.delegates.*
import inject.InjectEntry
import routes.*
import scanner.registry.*

object ComponentInit {
    // Kotlin's default lazy is synchronized, so the map is filled only once even when the first
    // lookups come from several threads.
    private val activityRoutersMap: HashMap<String, Class<*>> by lazy {
        hashMapOf<String, Class<*>>().apply { addActivityRouters(this) }
    }

    private val serviceCreatorList: ArrayList<ServiceCreator> by lazy {
        arrayListOf<ServiceCreator>().apply { addServiceCreators(this) }
    }

    // Built on the first findInjectCreators call, in the order addInjectCreators lists the
    // providers.
    private val injectObjectCreatorList: ArrayList<InjectCreator<*>> by lazy {
        arrayListOf<InjectCreator<*>>().apply { addInjectCreators(this) }
    }

    // Each router's register call receives this one map, in the order listed here.
    private fun addActivityRouters(it: HashMap<String, Class<*>>) {
        ActivityRouterB().register(it)
        ActivityRouterK().register(it)
        ActivityRouterE().register(it)
        ActivityRouterF().register(it)
        ActivityRouterI().register(it)
        ActivityRouterA().register(it)
        ActivityRouterG().register(it)
        ActivityRouterH().register(it)
        ActivityRouterJ().register(it)
        ActivityRouterL().register(it)
        ActivityRouterM().register(it)
        ActivityRouterN().register(it)
        ActivityRouterO().register(it)
        ActivityRouterP().register(it)
        ActivityRouterV().register(it)
        ActivityRouterW().register(it)
        ActivityRouterX().register(it)
        ActivityRouterQ().register(it)
        ActivityRouterC().register(it)
        ActivityRouterD().register(it)
        ActivityRouterR().register(it)
        ActivityRouterS().register(it)
        ActivityRouterT().register(it)
        ActivityRouterU().register(it)
    }

    private fun addAppModules(it: SparseArray<Any>) {
        // Lines commented out name classes that still wait in src/pending/java.
        PreviewDelegate().register(it)
        ViewerDelegate().register(it)
        StatusDelegate().register(it)
        TipDelegate().register(it)
        MenuDelegate().register(it)
        CounterDelegate().register(it)
        PanelDelegate().register(it)
        FilterDelegate().register(it)
        DocumentDelegate().register(it)
        TaskDelegate().register(it)
        SurveyDelegate().register(it)
        SettingsDelegate().register(it)
        ObjectDelegate().register(it)
        SuperTextDelegate().register(it)
        ScannerDelegate().register(it)
        TranslateDelegate().register(it)
        ProgressDelegate().register(it)
        HintDelegate().register(it)
        BrimeTraDelegate().register(it)
        NoteDelegate().register(it)
    }

    private fun addInjectCreators(it: ArrayList<InjectCreator<*>>) {
        // Lines commented out name classes that still wait in src/pending/java.
        TorchModuleProvider().addTo(it)
        MainModuleProvider().addTo(it)
        // MainPhotoModuleProvider().addTo(it)
        PreviewModuleProvider().addTo(it)
        ScanModuleProvider().addTo(it)
        ViewModuleProvider().addTo(it)
        CameraModuleProvider().addTo(it)
        ScanModeModuleProvider().addTo(it)
        ObjectMainPageProvider().addTo(it)
        SuperTextMainPageProvider().addTo(it)
        SuperTextPageProvider().addTo(it)
        DefaultMainPageProvider().addTo(it)
        CardMainPageProvider().addTo(it)
        TranslateMainPageProvider().addTo(it)
        TranslateModuleProvider().addTo(it)
        Camera2PreviewProvider().addTo(it)
        BrimeTraPreviewProvider().addTo(it)
    }

    // The order of registration here is the order findService scans. That order decides which
    // creator wins when no id matches.
    private fun addServiceCreators(it: ArrayList<ServiceCreator>) {
        // Lines commented out name classes that still wait in src/pending/java.
        AppJumpTrackerProvider().registerSelf(it)
        CaptureTrackerProvider().registerSelf(it)
        // ComponentServiceProvider().registerSelf(it)
        CpsHtmlServiceProvider().registerSelf(it)
        DIDocumentProvider().registerSelf(it)
        // DetectDataUploaderProvider().registerSelf(it)
        // DetectServiceProvider().registerSelf(it)
        DocumentCloudConfigProvider().registerSelf(it)
        // DocumentServiceProvider().registerSelf(it)
        DocumentTrackingListenerProvider().registerSelf(it)
        DumpTextProvider().registerSelf(it)
        // EventReportTrackerProvider().registerSelf(it)
        ExcelProcessorProvider().registerSelf(it)
        // FeatureServiceProvider().registerSelf(it)
        FormulaCloudConfigProvider().registerSelf(it)
        // FormulaDetectServiceProvider().registerSelf(it)
        // LatexToDocServiceProvider().registerSelf(it)
        MallServiceProvider().registerSelf(it)
        PanelTrackerProvider().registerSelf(it)
        PaymentTrackerProvider().registerSelf(it)
        PrivacyTrackerProvider().registerSelf(it)
        QrBridgeServiceProvider().registerSelf(it)
        QrDecodeServiceProvider().registerSelf(it)
        QrScanTrackerProvider().registerSelf(it)
        ScannerSubjectListenerProvider().registerSelf(it)
        ScannerTrackerProvider().registerSelf(it)
        ScannerUsageTrackerProvider().registerSelf(it)
        ScreenTranslateCloudConfigProvider().registerSelf(it)
        SearchServiceProvider().registerSelf(it)
        ShoppingTrackerProvider().registerSelf(it)
        // StatisticsTrackerProvider().registerSelf(it)
        SubjectDetectorProvider().registerSelf(it)
        SupertextTrackerProvider().registerSelf(it)
        TextDetectServiceProvider().registerSelf(it)
        TranslateAnalyticsProvider().registerSelf(it)
        TranslateDumperProvider().registerSelf(it)
        // TranslationTrackerProvider().registerSelf(it)
        TtsTrackerProvider().registerSelf(it)
        // object part
        service.ObjectServiceProvider().registerSelf(it)
        // doctools part: the cloud services' stand-ins
        FormulaServerProvider().registerSelf(it)
        LatexServerProvider().registerSelf(it)
        DocumentServerProvider().registerSelf(it)
    }

    @JvmStatic
    fun findRouterClass(routerType: String): Class<*>? {
        // An unknown tag logs a warning and returns null, and ORouter.launch then starts no
        // activity.
        if (activityRoutersMap.containsKey(routerType)) {
            return activityRoutersMap[routerType]
        }
        LogUtils2.logWarn("ComponentInit", "routerType = $routerType is not found!")
        return null
    }

    // Prefers the creator whose id matches; otherwise falls back to the last creator implementing clazz
    @JvmStatic
    fun <T> findService(clazz: Class<T>, id: Int): T? {
        // The return inside forEach is non-local, so a creator whose id matches ends the whole
        // search at once. For example, say creators A (id 1) and then B (id 2) both list clazz.
        // With id 2, the search first builds A's instance into ser and then returns B's. With id
        // 3, it builds both and returns B's. If no creator lists clazz, the result is null.
        var ser: T? = null
        serviceCreatorList.forEach {
            for (inter in it.getInterfaces()) {
                if (inter == clazz) {
                    if (it.getId() == id) {
                        return it.createInstance() as T
                    }
                    ser = it.createInstance() as T
                }
            }
        }
        return ser
    }

    @JvmStatic
    fun <T> loadAppModules(appModules: SparseArray<T>) {
        // A new SparseArray, and so a new set of delegate instances, is built on every call. Its
        // key-value pairs are then copied into the caller's array, where SparseArray.put replaces
        // any value already stored under the same key.
        val moduleArray = SparseArray<Any>()
        addAppModules(moduleArray)
        repeat(moduleArray.size()) {
            // The cast to T is unchecked because of erasure, so a delegate of another type fails
            // only where the caller reads it as T.
            appModules.put(moduleArray.keyAt(it), moduleArray.valueAt(it) as T)
        }
    }

    @JvmStatic
    fun <T> findInjectCreators(injectType: String, classType: Class<T>): List<InjectEntry<T>> {
        // Creators match by exact string equality on the inject type, and the results keep
        // registration order. With no match, the list is empty.
        val results = mutableListOf<InjectEntry<T>>()
        injectObjectCreatorList.forEach {
            if (it.getInjectType() == injectType) {
                results.add(it as InjectEntry<T>)
            }
        }
        return results
    }
}
