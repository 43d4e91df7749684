/*
 * One class stands in for several callback roles, and the integer kind fixed at construction picks
 * the branch each method takes. A status request maps kind 4 to 403. A component request either
 * delegates to a registrar, returns an executor, or builds a user-agent builder around a lazily
 * created shared LibraryRegistry. A completion callback turns on one feature per kind. Most
 * feature branches first ask CrashGuard whether the feature class is blocked and hand any
 * Throwable to CrashGuard, so a failing feature does not escape the callback.
 */
package registry.components

import autolog.AutoLogger

import capture.EventCapture

import cloudbridge.SettingsCallback

import com.appsflyer.internal.BackgroundTask
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.messaging.ComponentContainer
import com.google.firebase.messaging.FirebaseMessagingRegistrar

import common.AppSettingsManager
import common.FeatureCallback
import common.Utils

import components.ComponentProvider

import errors.ErrorFormatter

import executors.MainThreadExecutor

import factories.InstanceFactory

import filters.BlocklistFilter
import filters.ConfigFilter
import filters.EventFilter
import filters.KeywordFilter
import filters.ParameterFilter

import indexing.Indexer

import logging.LogWriter

import org.json.JSONException

import privacy.DataGuard

import reporting.Reporter

import safety.CrashGuard

import sdk.ApiRequest
import sdk.HttpMethod
import sdk.LogCategory
import sdk.SdkContext

import status.StatusCodeProvider
import status.StatusRequest

import tracking.SessionTracker

import versions.LibraryInfo
import versions.LibraryRegistry
import versions.UserAgentBuilder

// `kind` selects which of the registered callbacks this instance acts as.
class ComponentFactory(@JvmField val kind: Int) : StatusCodeProvider, InstanceFactory, ComponentProvider, FeatureCallback {
    /**
     * Only kind 4 produces a real code, 403; every other kind returns -1. For example, kind 7
     * gives -1 here even though it has a branch in create.
     */
    override fun statusCode(request: StatusRequest): Any = when (this.kind) {
        4 -> 403
        else -> -1
    }

    /**
     * Kinds 7 and 13 pass the container to their registrars. Kinds 9 to 12 return executors that
     * ignore it. Any kind not listed, such as 4 or 16, falls through to the installations
     * registrar.
     */
    override fun create(container: ComponentContainer): Any = when (this.kind) {
        7 -> FirebaseMessagingRegistrar.createInstance(container)
        9 -> ExecutorsRegistrar.backgroundExecutor.get()
        10 -> ExecutorsRegistrar.blockingExecutor.get()
        11 -> ExecutorsRegistrar.lightweightExecutor.get()
        12 -> MainThreadExecutor.INSTANCE
        13 -> TransportRegistrar.createInstance(container)
        14 -> {
            val set = container.setOf(LibraryInfo::class.java)
            var registry = LibraryRegistry.instance
            // This is double-checked lazy creation. The unlocked read skips the lock once a
            // registry exists, and the second read inside the lock stops two threads that both saw
            // null from each creating and publishing a registry.
            if (registry == null) {
                synchronized(LibraryRegistry::class.java) {
                    registry = LibraryRegistry.instance
                    if (registry == null) {
                        registry = LibraryRegistry(0)
                        LibraryRegistry.instance = registry
                    }
                }
            }
            // The builder gets every LibraryInfo the container offers together with the registry
            // held in LibraryRegistry.instance.
            UserAgentBuilder(set, registry)
        }
        else -> FirebaseInstallationsRegistrar.createInstance(container)
    }

    /**
     * Each branch returns after touching one feature. Kinds 16 to 26 have their own branches, and
     * any other kind reaches the keyword filter branch.
     */
    override fun onCompleted(enabled: Boolean) {
        when (this.kind) {
            16 -> {
                // Kind 16 is the only branch that acts on a false flag, writing false into the
                // logger's flag. Every other branch does nothing when enabled is false.
                if (enabled) {
                    if (!CrashGuard.isBlocked(AutoLogger::class.java)) {
                        try {
                            AutoLogger.enabled.set(true)
                        } catch (th: Throwable) {
                            CrashGuard.report(th, AutoLogger::class.java)
                        }
                    }
                } else {
                    if (!CrashGuard.isBlocked(AutoLogger::class.java)) {
                        try {
                            AutoLogger.enabled.set(false)
                        } catch (th: Throwable) {
                            CrashGuard.report(th, AutoLogger::class.java)
                        }
                    }
                }
                return
            }
            17 -> {
                if (enabled && !CrashGuard.isBlocked(Reporter::class.java)) {
                    try {
                        try {
                            // The task is submitted to the SDK executor, not run inline. An
                            // Exception thrown while submitting is caught by the inner catch and
                            // dropped, so only other Throwables reach CrashGuard.
                            SdkContext.getExecutor().execute(BackgroundTask(2))
                        } catch (ignored: Exception) {
                        }
                    } catch (th: Throwable) {
                        CrashGuard.report(th, Reporter::class.java)
                    }
                }
                return
            }
            18 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(ParameterFilter::class.java)) {
                        try {
                            ParameterFilter.INSTANCE.initialize()
                            // The filter ends up disabled only when both items and mappings are
                            // null or empty. For example, empty items with one mapping still sets
                            // enabled to true.
                            if (ParameterFilter.items.isNullOrEmpty()) {
                                if (ParameterFilter.mappings.isNullOrEmpty()) {
                                    ParameterFilter.enabled = false
                                    return
                                }
                            }
                            ParameterFilter.enabled = true
                        } catch (th: Throwable) {
                            CrashGuard.report(th, ParameterFilter::class.java)
                        }
                    }
                }
                return
            }
            19 -> {
                if (enabled) {
                    val category: LogCategory = LogCategory.APP_EVENTS
                    try {
                        // The GET request targets the application id followed by
                        // /cloudbridge_settings, and its response goes to the SettingsCallback.
                        // The request is written to the log before executeAsync sends it.
                        val callback = SettingsCallback(0)
                        val request = ApiRequest(
                            null, "${SdkContext.getApplicationId()}/cloudbridge_settings",
                            null, HttpMethod.GET, callback
                        )
                        LogWriter.log(
                            category, "og9hx4h.lrSSB6wZjF", " \n\nCreating Graph Request: \n=============\n%s\n\n ",
                            request
                        )
                        request.executeAsync()
                    } catch (e: JSONException) {
                        LogWriter.log(
                            category, "og9hx4h.lrSSB6wZjF", " \n\nGraph Request Exception: \n=============\n%s\n\n ",
                            ErrorFormatter.format(e)
                        )
                    }
                }
                return
            }
            20 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(SessionTracker::class.java)) {
                        try {
                            // The flag is set before start(). If start() throws, the flag stays
                            // true and the error goes to CrashGuard.
                            SessionTracker.enabled = true
                            SessionTracker.INSTANCE.start()
                        } catch (th: Throwable) {
                            CrashGuard.report(th, SessionTracker::class.java)
                        }
                    }
                }
                return
            }
            21 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(Indexer::class.java)) {
                        try {
                            // Only scheduling happens on this thread, and a failure to schedule is
                            // reported against Indexer.
                            Utils.runInBackground(BackgroundTask(15))
                        } catch (th: Throwable) {
                            CrashGuard.report(th, Indexer::class.java)
                        }
                    }
                }
                return
            }
            22 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(DataGuard::class.java)) {
                        try {
                            // As with the session tracker, the flag is set before initialize(). An
                            // exception from initialize() leaves the filter marked enabled.
                            DataGuard.enabled = true
                            DataGuard.INSTANCE.initialize()
                        } catch (th: Throwable) {
                            CrashGuard.report(th, DataGuard::class.java)
                        }
                    }
                }
                return
            }
            23 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(EventCapture::class.java)) {
                        try {
                            // The atomic flag is set to true before start(). A failing start() is
                            // reported but does not clear the flag.
                            EventCapture.enabled.set(true)
                            EventCapture.start()
                        } catch (th: Throwable) {
                            CrashGuard.report(th, EventCapture::class.java)
                        }
                    }
                }
                return
            }
            24 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(EventFilter::class.java)) {
                        try {
                            EventFilter.enabled = true
                            EventFilter.INSTANCE.initialize()
                        } catch (th: Throwable) {
                            CrashGuard.report(th, EventFilter::class.java)
                        }
                    }
                }
                return
            }
            25 -> {
                if (enabled && !CrashGuard.isBlocked(ConfigFilter::class.java)) {
                    try {
                        val filter = ConfigFilter.INSTANCE
                        // A second check keyed on the filter instance guards the settings lookup.
                        // A failure there is reported for the instance, and execution still
                        // continues to the config check below.
                        if (!CrashGuard.isBlocked(filter)) {
                            try {
                                // If querySettings returns null, the config stored earlier is left
                                // as it was.
                                val settings = AppSettingsManager.querySettings(SdkContext.getApplicationId(), false)
                                if (settings != null) {
                                    ConfigFilter.config = settings.ruleConfig
                                }
                            } catch (th: Throwable) {
                                CrashGuard.report(th, filter)
                            }
                        }
                        // Enabling depends only on config being non-null at this point. That
                        // config can come from an earlier call if this lookup failed or returned
                        // null.
                        if (ConfigFilter.config != null) {
                            ConfigFilter.enabled = true
                        }
                    } catch (th: Throwable) {
                        CrashGuard.report(th, ConfigFilter::class.java)
                    }
                }
                return
            }
            26 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(BlocklistFilter::class.java)) {
                        try {
                            val filter = BlocklistFilter.INSTANCE
                            if (!CrashGuard.isBlocked(filter)) {
                                try {
                                    val settings = AppSettingsManager.querySettings(SdkContext.getApplicationId(), false)
                                    if (settings != null) {
                                        // The rule list is converted to a HashSet. A null result
                                        // leaves blockedItems unchanged.
                                        val blocked = Utils.toHashSet(settings.ruleList)
                                        if (blocked != null) {
                                            BlocklistFilter.blockedItems = blocked
                                        }
                                    }
                                } catch (th: Throwable) {
                                    CrashGuard.report(th, filter)
                                }
                            }
                            // The filter is enabled only when blockedItems holds at least one
                            // entry, whether it came from this lookup or was set earlier. An empty
                            // set leaves enabled untouched.
                            if (!BlocklistFilter.blockedItems.isNullOrEmpty()) {
                                BlocklistFilter.enabled = true
                            }
                        } catch (th: Throwable) {
                            CrashGuard.report(th, BlocklistFilter::class.java)
                        }
                    }
                }
                return
            }
            else -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(KeywordFilter::class.java)) {
                        try {
                            // initialize() runs first because it fills keywords. The filter is
                            // enabled only when at least one keyword results, so an empty list
                            // leaves enabled as it was.
                            KeywordFilter.INSTANCE.initialize()
                            if (!KeywordFilter.keywords.isEmpty()) {
                                KeywordFilter.enabled = true
                            }
                        } catch (th: Throwable) {
                            CrashGuard.report(th, KeywordFilter::class.java)
                        }
                    }
                }
                return
            }
        }
    }
}
