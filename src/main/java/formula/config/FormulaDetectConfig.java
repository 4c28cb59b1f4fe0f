/*
 * Binds the config code formula_detect to an observable list of FormulaDetectEntity entries for
 * subscribers.
 */
package formula.config;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;

import java.util.List;

@Config(configCode = "formula_detect")
public interface FormulaDetectConfig {
    Observable<List<FormulaDetectEntity>> getData();

}
