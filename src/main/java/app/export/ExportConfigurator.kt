/*
 * Passes each flag of a ScanExportConfig to DocTypeSettings under a string key spelled the same as
 * that flag's property name, so one call applies a report's export formats and image-cleanup
 * options together.
 */
package app.export

import app.ixsavan.DocTypeSettings

object ExportConfigurator {
    /**
     * 报告导出配置
     * @param config 导出配置
     */
    fun reportConfig(config: ScanExportConfig) {
        // Thirteen flags are passed here, each with its own key; a new flag added to
        // ScanExportConfig has no effect until a matching setEnabled line is added.
        DocTypeSettings.apply {
            setEnabled("enable_export_word", config.enable_export_word)
            setEnabled("enable_export_excel", config.enable_export_excel)
            setEnabled("enable_export_ppt", config.enable_export_ppt)
            setEnabled("enable_paper_restore", config.enable_paper_restore)
            setEnabled("enable_optimization", config.enable_optimization)
            setEnabled("enable_clear", config.enable_clear)
            setEnabled("enable_white_black", config.enable_white_black)
            setEnabled("enable_remove_screen_pattern", config.enable_remove_screen_pattern)
            setEnabled("enable_remove_shadows", config.enable_remove_shadows)
            setEnabled("enable_remove_handwriting", config.enable_remove_handwriting)
            setEnabled("enable_use_one_opt_for_black_white", config.enable_use_one_opt_for_black_white)
            setEnabled("enable_use_one_opt_for_save_ink", config.enable_use_one_opt_for_save_ink)
            setEnabled("enable_use_one_opt_for_gray", config.enable_use_one_opt_for_gray)
        }
    }
}
