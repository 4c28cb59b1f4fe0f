package com.albelio.expr

/** 表达式处理中抛出的运行期异常。 */
class ExpressionException(message: String) : RuntimeException(message)
