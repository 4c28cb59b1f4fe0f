package com.oplus.supertext.interfaces

/**
 * How the user started the current text selection: a swipe over the text, a double click on a
 * word, a long press, or a click on a detected link.
 */
enum class SelectTextType {
    SWIPE,
    DOUBLE_CLICK,
    LONG_PRESS,
    CLICK_LINK
}
