/*
 * Holds one formula_detect config entry. enableFormula is read from field index 1 and defaults to
 * an empty string.
 */
package formula.config;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

public class FormulaDetectEntity {
    @FieldIndex(index = 1)
    public String enableFormula = "";

    @Override
    public String toString() {
        return "FormulaDetectEntity{" +
                "enable_formula='" + enableFormula + '\'' +
                '}';
    }

}
