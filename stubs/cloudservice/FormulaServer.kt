// Stand-in for the cloud formula recognition server, which can't be reached from here: every
// request fails the way an unreachable server does, so the formula screens take their own error path.
package cloudservice

import android.graphics.Bitmap
import com.oplus.scanner.common.base.datas.FormulaConverResult
import processing.FormulaConverter
import task.AsyncResult
import java.io.IOException

class FormulaServer : FormulaConverter {
    override fun convert(bitmap: Bitmap?): AsyncResult<FormulaConverResult> =
        AsyncResult.error(IOException("formula recognition server unavailable"))
}
