package app.export

/**
 * One entry of the document export cloud config. Each switch is kept as the string that
 * DocTypeSettings stores ("true" enables it); an absent switch stays enabled, as
 * DocTypeSettings.isEnabled reads an unset key.
 */
data class ScanExportConfig(
    val enable_export_word: String = "true",
    val enable_export_excel: String = "true",
    val enable_export_ppt: String = "true",
    val enable_paper_restore: String = "true",
    val enable_optimization: String = "true",
    val enable_clear: String = "true",
    val enable_white_black: String = "true",
    val enable_remove_screen_pattern: String = "true",
    val enable_remove_shadows: String = "true",
    val enable_remove_handwriting: String = "true",
    val enable_use_one_opt_for_black_white: String = "true",
    val enable_use_one_opt_for_save_ink: String = "true",
    val enable_use_one_opt_for_gray: String = "true"
)
