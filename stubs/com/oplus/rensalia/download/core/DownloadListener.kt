// Stand-in for the OCR SDK's model-download listener: the download task only carries it.
package com.oplus.rensalia.download.core

interface DownloadListener
