package com.oplus.scanner.markdown.core

import app.ui.link.SpanFactory
import org.commonmark.node.Node

/**
 * The span factory of each node type. A type given several factories (appendFactory) gets the
 * spans of all of them, in the order they were added.
 */
class NodeSpanFactories private constructor(private val factories: Map<Class<out Node>, SpanFactory>) {

    fun get(type: Class<out Node>): SpanFactory? = factories[type]

    class Builder {
        private val factories = LinkedHashMap<Class<out Node>, SpanFactory>()

        fun <N : Node> setFactory(type: Class<N>, factory: SpanFactory?): Builder {
            if (factory == null) factories.remove(type) else factories[type] = factory
            return this
        }

        fun <N : Node> appendFactory(type: Class<N>, factory: SpanFactory): Builder {
            val existing = factories[type]
            factories[type] = if (existing == null) factory else CompositeFactory(existing, factory)
            return this
        }

        fun <N : Node> getFactory(type: Class<N>): SpanFactory? = factories[type]

        fun build() = NodeSpanFactories(LinkedHashMap(factories))
    }

    private class CompositeFactory(private val first: SpanFactory, private val second: SpanFactory) :
        SpanFactory {
        override fun create(configuration: MarkdownConfiguration, props: app.ui.link.SpanProps): Any? {
            val spans = ArrayList<Any>()
            for (factory in arrayOf(first, second)) {
                when (val made = factory.create(configuration, props)) {
                    null -> Unit
                    is Array<*> -> made.filterNotNull().forEach { spans.add(it) }
                    else -> spans.add(made)
                }
            }
            return spans.toTypedArray()
        }
    }
}
