/*
 * Bundles a decoded QR code's type and description with tag, parse and decode data whose types the
 * caller chooses.
 */
package app.scanner.result

import com.oplus.scanner.common.base.types.QrType

data class QrResultData<T, U, D>(
    val qrType: QrType,
    val qrTagList: List<T>,
    val qrDescription: String,
    val parseData: U,
    val qrDecodeList: List<D>
)
