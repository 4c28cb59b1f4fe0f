/*
 * Predicate that is true for a subject when SubjectInfo.isSameSubject matches it against the
 * subject given at construction.
 */
package com.oplus.scanner.other.bridge

import com.oplus.scanner.common.base.datas.SubjectInfo

/**
 * 全图主体检测规则
 */
private class WholeSubjectMatcher(private val wholeSubject: SubjectInfo) : (SubjectInfo) -> Boolean {
    override fun invoke(other: SubjectInfo): Boolean {
        return SubjectInfo.isSameSubject(wholeSubject, other)
    }
}
