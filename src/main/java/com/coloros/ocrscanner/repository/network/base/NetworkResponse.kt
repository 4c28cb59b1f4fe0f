package com.coloros.ocrscanner.repository.network.base

/**
 * One answer of the object-recognition server: [data] as its request reads it (null when nothing
 * came) and [code], the network state (a d_2 value) that a page without result shows.
 */
class NetworkResponse<T> {
    var code = 0
    var data: T? = null
}
