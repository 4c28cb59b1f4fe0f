package media

import com.coloros.ocrscanner.repository.local.album.PicChooseRepository

/** The older tree's media side: the repository the album picker reads the device's pictures from. */
class ScanEngine private constructor() {
    val repository = PicChooseRepository()

    companion object {
        @JvmStatic
        val instance: ScanEngine by lazy { ScanEngine() }
    }
}
