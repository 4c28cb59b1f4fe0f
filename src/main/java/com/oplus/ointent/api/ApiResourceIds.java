/*
 * Holds no members; the private constructor stops anyone creating an instance.
 */
package com.oplus.ointent.api;

public final class ApiResourceIds {
    private ApiResourceIds() { }
}
