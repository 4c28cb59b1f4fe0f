package formula

import app.ixsavan.DocTypeSettings
import formula.config.FormulaDetectEntity

/** Copies the formula cloud config's switch into DocTypeSettings, where the camera home reads it. */
object FormulaConfigurator {
    fun reportConfig(config: FormulaDetectEntity) {
        DocTypeSettings.setEnabled("enable_formula", config.enableFormula)
    }
}
