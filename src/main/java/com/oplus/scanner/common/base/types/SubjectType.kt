package com.oplus.scanner.common.base.types

/**
 * What a subject found in a picture is: a code of one of the known kinds, a recognisable thing,
 * a region the user cropped or marked, or anything else.
 */
enum class SubjectType {
    QrCode,
    BarCode,
    WeChatCode,
    AliPayCode,
    TaoBaoCode,
    DouYinCode,
    Product,
    Car,
    FACE,
    FOOD,
    Animal2Plant,
    Crop,
    Custom,
    Other
}
