/*
 * Exposes nine injected module instances as read-only properties, and each is resolved only on its
 * first read. Each property reads a synchronized Kotlin lazy whose initializer touches a private
 * holder object. Touching the holder runs its init block, which asks FieldInjector to fill the
 * holder's @Inject field, and the lazy then caches whatever instance was placed there. Modules
 * that are never read are never injected.
 */
package com.oplus.scanner.common.core.di

import inject.Inject
import app.inject.FieldInjector
import app.scanner2.AnalyticsReporter
import app.scanner2.LifecycleListener
import app.scanner2.ScanAnalytics
import app.scanner2.ScanEventLogger
import app.scanner2.ScanStateListener
import app.scanner2.ScanSubjectListener
import app.scanner2.ScanUiListener
import app.scanner2.ScannerController
import app.scanner2.ServiceTtsModule

/**
 * Lazily resolved, field-injected module instances.
 */
object DI {

    // ─────────────────────────────────────────────────────────
    // Preview
    // ─────────────────────────────────────────────────────────

    private val previewLazy = lazy {
        // Referencing the holder here is what first initializes it, so injection runs on the
        // thread of the first preview read, under the lazy's lock.
        PreviewHolder.instance
    }
    /**
     * A getter rather than a stored value, so loading DI itself does not force injection; every
     * property below follows the same pattern.
     */
    val preview: ScannerController get() = previewLazy.value

    // ─────────────────────────────────────────────────────────
    // Capture
    // ─────────────────────────────────────────────────────────

    private val captureLazy = lazy {
        CaptureHolder.instance
    }
    val capture: ScanSubjectListener get() = captureLazy.value

    // ─────────────────────────────────────────────────────────
    // Panel
    // ─────────────────────────────────────────────────────────

    private val panelLazy = lazy {
        PanelHolder.instance
    }
    val panel: ScanUiListener get() = panelLazy.value

    // ─────────────────────────────────────────────────────────
    // SuperText
    // ─────────────────────────────────────────────────────────

    private val superTextLazy = lazy {
        SuperTextHolder.instance
    }
    val superText: ScanStateListener get() = superTextLazy.value

    // ─────────────────────────────────────────────────────────
    // Translate
    // ─────────────────────────────────────────────────────────

    private val translateLazy = lazy {
        TranslateHolder.instance
    }
    val translate: AnalyticsReporter get() = translateLazy.value

    // ─────────────────────────────────────────────────────────
    // Settings
    // ─────────────────────────────────────────────────────────

    private val settingsLazy = lazy {
        SettingsHolder.instance
    }
    val settings: LifecycleListener get() = settingsLazy.value

    // ─────────────────────────────────────────────────────────
    // Other
    // ─────────────────────────────────────────────────────────

    private val otherLazy = lazy {
        OtherHolder.instance
    }
    val other: ScanEventLogger get() = otherLazy.value

    // ─────────────────────────────────────────────────────────
    // ServiceTts
    // ─────────────────────────────────────────────────────────

    private val serviceTtsLazy = lazy {
        ServiceTtsHolder.instance
    }
    /**
     * Nothing here orders injection between modules, so each property resolves independently of
     * the others, and reading one never injects another.
     */
    val serviceTts: ServiceTtsModule get() = serviceTtsLazy.value

    // ─────────────────────────────────────────────────────────
    // Document
    // ─────────────────────────────────────────────────────────

    private val documentLazy = lazy {
        DocumentHolder.instance
    }
    val document: ScanAnalytics get() = documentLazy.value

    // ─────────────────────────────────────────────────────────
    // Private Holder Objects
    // ─────────────────────────────────────────────────────────
    private object PreviewHolder {
        /**
         * FieldInjector fills this during the init block below; lateinit lets the object exist
         * before that happens.
         */
        @Inject
        lateinit var instance: ScannerController
        /**
         * Runs once, on first access to the holder, before previewLazy reads instance.
         */
        init { FieldInjector.inject(this) }
    }


    private object CaptureHolder {
        @Inject
        lateinit var instance: ScanSubjectListener
        init { FieldInjector.inject(this) }
    }


    private object PanelHolder {
        @Inject
        lateinit var instance: ScanUiListener
        init { FieldInjector.inject(this) }
    }


    private object SuperTextHolder {
        @Inject
        lateinit var instance: ScanStateListener
        init { FieldInjector.inject(this) }
    }


    private object TranslateHolder {
        @Inject
        lateinit var instance: AnalyticsReporter
        init { FieldInjector.inject(this) }
    }

    private object SettingsHolder {
        @Inject
        lateinit var instance: LifecycleListener
        init { FieldInjector.inject(this) }
    }


    private object OtherHolder {
        @Inject
        lateinit var instance: ScanEventLogger
        init { FieldInjector.inject(this) }
    }


    private object ServiceTtsHolder {
        @Inject
        lateinit var instance: ServiceTtsModule
        init { FieldInjector.inject(this) }
    }


    /**
     * If the injector leaves a holder's field unset, the first read of its property throws
     * UninitializedPropertyAccessException. Because lazy does not cache a failure, each later read
     * tries again.
     */
    private object DocumentHolder {
        @Inject
        lateinit var instance: ScanAnalytics
        /**
         * Like the other holders, this one must be filled by FieldInjector.inject, or the first
         * document read fails.
         */
        init { FieldInjector.inject(this) }
    }

}
