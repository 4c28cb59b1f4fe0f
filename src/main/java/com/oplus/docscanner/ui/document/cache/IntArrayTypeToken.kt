package com.oplus.docscanner.ui.document.cache

import com.google.gson.reflect.TypeToken

/**
 * the type token of int array
 */
class IntArrayTypeToken internal constructor() : TypeToken<IntArray>()
