/*
 * Holds the seven texts of a download notice and copies them into a caller's Bundle under fixed
 * string keys. Every field starts as an empty string.
 */
package app.download2

import android.os.Bundle

class DownloadNoticeConfig {
    companion object {
        /**
         * All keys share one prefix, and a reader of the bundle must use these exact strings to
         * get the values back.
         */
        private const val KEY_ALIAS_NAME = "ai::download::key::alias_name"
        private const val KEY_TITLE = "ai::download::key::title"
        private const val KEY_DESCRIPTION = "ai::download::key::description"
        private const val KEY_TERM_DOWNLOAD_RETRY = "ai::download::key::term_download_retry"
        private const val KEY_TERM_INSTALL_RETRY = "ai::download::key::term_install_retry"
        private const val KEY_TERM_DOWNLOADING = "ai::download::key::term_downloading"
        private const val KEY_TERM_DOWNLOAD_COMPLETE = "ai::download::key::term_download_complete"
    }

    private var aliasName: String = ""
    private var title: String = ""
    private var description: String = ""
    private var termDownloadRetry: String = ""
    private var termInstallRetry: String = ""
    private var termDownloading: String = ""
    private var termDownloadComplete: String = ""

    /**
     * Writes each field under its key, replacing any value the bundle already has for that key,
     * and returns the same bundle instance so calls can be chained.
     */
    fun fillBundle(body: Bundle): Bundle {
        body.putString(KEY_ALIAS_NAME, aliasName)
        body.putString(KEY_TITLE, title)
        body.putString(KEY_DESCRIPTION, description)
        body.putString(KEY_TERM_DOWNLOAD_RETRY, termDownloadRetry)
        body.putString(KEY_TERM_INSTALL_RETRY, termInstallRetry)
        body.putString(KEY_TERM_DOWNLOADING, termDownloading)
        body.putString(KEY_TERM_DOWNLOAD_COMPLETE, termDownloadComplete)
        return body
    }
}
