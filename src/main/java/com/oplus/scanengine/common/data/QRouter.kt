/*
 * Holds where a scanned link should route: target type, package, app version, activity, widgets,
 * parameters and scheme URL. toString quotes the string fields and prints the optional list and
 * url, which may be null.
 */
package com.oplus.scanengine.common.data

class QRouter(
    var type: Int,
    var packageName: String,
    var appVersion: Int,
    var activityName: String,
    var widgets:String,
    val params: String,
    val schemeUrl: String,
    var paramsArray: List<String>? = null,
    var url: String? = null
){
    override fun toString(): String {
        return "QRouter(type=$type, packageName='$packageName', appVersion=$appVersion, activityName='$activityName', widgets='$widgets', params='$params', schemeUrl='$schemeUrl', url=$url, paramsArray=$paramsArray)"
    }
}
