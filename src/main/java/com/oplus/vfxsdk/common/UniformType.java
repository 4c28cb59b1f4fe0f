/*
 * Lists uniform kinds, with a Kotlin EnumEntries list built once from values() when the class
 * loads.
 */
package com.oplus.vfxsdk.common;

public enum UniformType {
    Vec2,
    Vec3,
    Vec4,
    Color,
    Int,
    Range,
    Float,
    UseFBO,
    FBO,
    Texture,
    fv,
    Event;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
