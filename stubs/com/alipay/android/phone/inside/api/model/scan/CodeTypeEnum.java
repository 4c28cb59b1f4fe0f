// Stand-in for the Alipay "inside" SDK (not served by any registry): code kinds of a scan request.
package com.alipay.android.phone.inside.api.model.scan;

public enum CodeTypeEnum {
    QRCODE,
    BARCODE
}
