/*
 * Holds no members; the private constructor prevents instantiation.
 */
package com.coloros.docrectification;

public final class ResourceIds {

    private ResourceIds() {
    }
}
