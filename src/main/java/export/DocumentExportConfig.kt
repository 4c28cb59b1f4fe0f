package export

import app.export.ScanExportConfig
import com.heytap.nearx.tangramconfig.observable.Observable

/** The document export switches as the cloud-config client delivers them. */
interface DocumentExportConfig {
    val data: Observable<List<ScanExportConfig?>>?
}
