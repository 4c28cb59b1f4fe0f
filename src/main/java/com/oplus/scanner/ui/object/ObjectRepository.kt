/*
 * An eagerly created singleton gets its ObjectService field-injected at construction, and
 * getService returns that instance, or null if injection left it unset.
 */
package com.oplus.scanner.ui.`object`

import inject.Inject
import app.inject.FieldInjector
import service.ObjectService

class ObjectRepository private constructor() {

    @field:Inject
    private var service: ObjectService? = null

    init {
        FieldInjector.inject(this)
    }

    companion object {
        // 单例：饿汉式
        private val instance = ObjectRepository()

        fun getService(): ObjectService? = instance.service
    }
}
