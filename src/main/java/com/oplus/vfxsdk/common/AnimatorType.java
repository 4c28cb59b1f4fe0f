/*
 * Two animator kinds, with a Kotlin EnumEntries list built from values().
 */
package com.oplus.vfxsdk.common;

public enum AnimatorType {
    Animator,
    Slot;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
