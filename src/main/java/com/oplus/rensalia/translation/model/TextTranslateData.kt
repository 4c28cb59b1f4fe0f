package com.oplus.rensalia.translation.model

/**
 * TextTranslate 翻译数据类
 * @param sourceText 原文
 * @param translateText 译文
 * @param ifSafe 是否安全
 */
data class TextTranslateData (var sourceText: String, var translateText: String, var ifSafe: Boolean = true)
