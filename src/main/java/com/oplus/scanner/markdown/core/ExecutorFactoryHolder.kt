/*
 * Wraps an Executor as a MarkdownRenderer.ExecutorFactory, and create gives Java callers a static
 * entry point.
 */
package com.oplus.scanner.markdown.core

import java.util.concurrent.Executor

class ExecutorFactoryHolder(private val executor: Executor) :
    MarkdownRenderer.ExecutorFactory {

    companion object {
        @JvmStatic
        fun create(executor: Executor): ExecutorFactoryHolder {
            return ExecutorFactoryHolder(executor)
        }
    }
}
