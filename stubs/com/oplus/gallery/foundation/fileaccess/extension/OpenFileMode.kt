// Stand-in for the gallery file-access SDK: how a FileExtendedContainer opens its file.
package com.oplus.gallery.foundation.fileaccess.extension

enum class OpenFileMode {
    MODE_READ,
    MODE_READ_AND_WRITE
}
