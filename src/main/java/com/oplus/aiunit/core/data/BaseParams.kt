/*
 * Subclasses expose their values as a ParamPackage and can duplicate themselves.
 */
package com.oplus.aiunit.core.data

import com.oplus.aiunit.core.ParamPackage

abstract class BaseParams {

    companion object {}

    abstract fun getParams(): ParamPackage

    abstract fun copy(): BaseParams
}
