// Stand-in for the tracking SDK's annotation of a field that a tracked target exports (outside
// code): the event property's name, or the field's own when empty.
package com.heytap.nearx.visulization_assist

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ExportField(val value: String = "")
