package com.oplus.scanengine.common.data

/**
 * The user's choice of how codes of one app are opened (stateChoice), stored as JSON.
 */
class AppSettingBean(var packageName: String, var stateChoice: Int) {
    var extraChoice: Boolean = false
}
