package com.oplus.scanengine.common.data

/**
 * Kind of a parsed scan result; the router is chosen by it (RouterManager.buildRouter).
 */
enum class ParsedResultType {
    ADDRESSBOOK,
    EMAIL_ADDRESS,
    PRODUCT,
    URI,
    TEXT,
    GEO,
    TEL,
    SMS,
    CALENDAR,
    WIFI,
    ISBN,
    VIN,
    CAMERA_TEXT,
    BARCODE,
    NONE,
    DEFAULT,
    MULTI,
    INSECURITY,
    MOBILE_MOVING,
    MICROSOFT,
    NET_SCHEME,
    NET_ACTIVITY,
    NET_ACCESSIBILITY,
    ALIPAY,
    WECHAT,
    QQ,
    ICBC,
    MEITUAN,
    UNIONPAY,
    PINDUODUO,
    TAOBAO,
    JINGDONG,
    DOUYIN,
    UPI
}
