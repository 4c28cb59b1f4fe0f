/*
 * Groups a package name with its Router and an optional AppSettingBean in one mutable record.
 */
package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.AppSettingBean
import com.oplus.scanengine.db.data.Router

internal data class RouterConfigBean(
    var packageName: String,
    var router: Router,
    var appSettingBean: AppSettingBean?
)
