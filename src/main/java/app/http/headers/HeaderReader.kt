/*
 * Reads HTTP header lines from a buffered source into okhttp Headers, stopping at the first empty
 * line. One byte budget is shared by every line this instance reads.
 */
package app.http.headers

import java.io.EOFException
import okhttp3.Headers
import okio.BufferedSource

class HeaderReader(private val source: BufferedSource) {
    private var headerLimit: Long = HTTP_HEADER_LIMIT.toLong()

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val headers = Headers.Builder()
        while (true) {
            val line = this.readLine()
            if (line.length == 0) {
                break

            }
            headers.add(line)
        }

        return headers.build()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = this.source.readUtf8LineStrict(this.headerLimit)
        // Each line's length is taken off the remaining budget, so each later line gets a smaller
        // limit in readUtf8LineStrict.
        this.headerLimit -= line.length.toLong()
        return line
    }

    companion object {
        private const val HTTP_HEADER_LIMIT = 256 * 1024
    }
}
