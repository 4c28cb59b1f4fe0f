/*
 * Holds no members; the private constructor stops anyone creating an instance.
 */
package com.oplus.ointent.regex;

public final class RegexResourceIds {
    private RegexResourceIds() { }
}
