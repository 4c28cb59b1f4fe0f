// Stand-in for the OS extension's UnSupportedApiVersionException: thrown when the running system lacks an API.
package com.oplus.compat.utils.util

class UnSupportedApiVersionException @JvmOverloads constructor(message: String? = null) : Exception(message)
