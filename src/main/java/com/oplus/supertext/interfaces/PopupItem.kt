package com.oplus.supertext.interfaces

/**
 * The actions a popup over recognised text or one of its links offers.
 */
enum class PopupItem {
    COPY,
    SEARCH,
    ALL_SELECT,
    TRANSLATE,
    SHARE,
    CUSTOM,
    TO_WORD,
    TO_PDF,
    TO_PICTURE,
    PHONE_DIAL_NUMBER,
    PHONE_SEND_INFORMATION,
    PHONE_SAVE_NUMBER,
    SEND_EMAIL,
    EMAIL_SAVE_ADDRESS,
    OPEN_URL,
    OPEN_URL_IN_ZOOM,
    SAVE_URL,
    NAVIGATE_TO,
    SEND_ADDRESS_TO_CAR,
    CREATE_SCHEDULE,
    FOREIGN_EXCHANGE,
    VIEW_FLIGHT_INFO,
    VIEW_TRAIN_INFO,
    RECOGNIZE_PICTURE
}
