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
    Other;

    /** The classify type this kind is detected under: the codes are QR, a crop is Crop, the rest Object. */
    val classifyType: ClassifyType
        get() = when {
            ordinal <= DouYinCode.ordinal -> ClassifyType.QR
            this == Crop -> ClassifyType.Crop
            else -> ClassifyType.Object
        }
}
