package com.oplus.supertext.interfaces

/**
 * The items of the text tool bar shown over a selection.
 */
enum class ToolbarItem {
    COPY,
    SHARE,
    SELECT_ALL,
    SEARCH,
    OPEN_URL,
    DIAL,
    SEND_EMAIL,
    SAVE_CONTACT,
    SEND_MESSAGE
}
