// Stand-in for the cloud LaTeX-to-document conversion server, which can't be reached from here:
// every lookup fails the way an unreachable server does, so the formula export takes its error path.
package cloudservice

import app.scanner.result.LatexConvertResult
import processing.ImageRepository
import task.AsyncResult
import java.io.IOException

class LatexServer : ImageRepository {
    private fun unavailable(): AsyncResult<LatexConvertResult> =
        AsyncResult.error(IOException("LaTeX conversion server unavailable"))

    override fun queryByName(imageKey: String) = unavailable()

    override fun queryByKeyword(imageKey: String) = unavailable()

    override fun queryByCode(code: String?) = unavailable()
}
