package com.oplus.docscanner.extract.bean

/** A page load that the web view posts to its main-thread handler: the URL and its extra headers. */
data class RequestInfo(val url: String, val headers: Map<String, String>)
