/*
 * Chooses which registered camera preview implementation to build. create gathers every creator
 * registered under "camera_preview" and sorts them by id. It then maps the device's project name,
 * the light-package check and the platform versions to a wanted id of 0 or 1, and pickPreview
 * instantiates the first creator with that id. The checks run in a fixed order and the first match
 * wins.
 */
package com.oplus.scanner.ui.preview;

import android.os.Build;

import com.oplus.os.OplusBuild;
import com.oplus.scanner.common.utils.PkgUtils;
import com.oplus.scanner.common.utils.LogUtils2;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.wrapper.os.SystemProperties;

import inject.InjectEntry;
import preview.CameraPreview;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class PreviewFactory {

    public static final PreviewFactory INSTANCE = new PreviewFactory();
    /**
     * A project in this list gets id 0 before any other check runs.
     */
    private static final List<String> primaryProjects = CollectionsKt.listOf("22111", "22112", "22113", "22825", "23083", "23101", "23105", "23106", "23205", "23261", "23216", "23262", "23265", "23801", "23803", "23821", "23926", "23927", "23976", "23978", "24001", "24021", "24211");
    private static final List<String> secondaryProjects = CollectionsKt.listOf("22851", "23081", "23814", "25811", "25011", "24034", "24341", "24051", "24351", "24091", "24354", "24356", "24092", "23231", "24055", "26841", "26871", "23603", "23635");
    /**
     * Only consulted when the OplusBuild SDK version is above 38.
     */
    private static final List<String> tertiaryProjects = CollectionsKt.listOf("24206", "24082", "24081");

    private PreviewFactory() {
    }

    /**
     * Returns a new instance from the first entry whose id equals priority, or null when no entry
     * has that id.
     */
    private CameraPreview pickPreview(List<? extends InjectEntry<CameraPreview>> all, int priority) {
        List<InjectEntry<CameraPreview>> filtered = new ArrayList<>();
        for (InjectEntry<CameraPreview> entry : all) {
            if (entry.getId() == priority) {
                filtered.add(entry);
            }
        }
        if (!filtered.isEmpty()) {
            return filtered.get(0).createInstance();
        }
        return null;
    }

    public static CameraPreview create() {
        int sdkVersion = OplusBuild.VERSION.SDK_VERSION;
        LogUtils2.logDebug("PreviewFactory", "[createPreviewImpl] SDK_VERSION " + sdkVersion);
        // The sort is stable, so entries sharing an id keep the order findInjectCreators gave
        // them, and that order decides which one pickPreview takes.
        List<InjectEntry<CameraPreview>> injects = CollectionsKt.sortedWith(ComponentInit.findInjectCreators("camera_preview", CameraPreview.class),
                (first, second) -> ComparisonsKt.compareValues(first.getId(), second.getId()));
        String prjName = SystemProperties.get("ro.boot.prjname");
        if (primaryProjects.contains(prjName)) {
            return INSTANCE.pickPreview(injects, 0);
        }
        if (secondaryProjects.contains(prjName) || PkgUtils.isLight(PreviewApplication.app.getApplication())) {
            return INSTANCE.pickPreview(injects, 1);
        }
        // Example: a tertiary-list project with SDK_VERSION 38 skips this branch and is decided by
        // SDK_INT below.
        if (sdkVersion > 38 && tertiaryProjects.contains(prjName)) {
            return INSTANCE.pickPreview(injects, 1);
        }
        if (Build.VERSION.SDK_INT >= 35) {
            return INSTANCE.pickPreview(injects, 0);
        }
        // Any remaining device below API 35 gets id 1.
        return INSTANCE.pickPreview(injects, 1);
    }
}
