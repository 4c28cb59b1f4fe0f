/*
 * Lists link kinds with None first, plus a private Kotlin EnumEntries list over values() in
 * declaration order.
 */
package com.oplus.supertext.core.data;

/**
 * 链接类型
 *
 */
public enum LinkType {
    None,
    Email,
    Phone,
    Web,
    Address,
    Token,
    Book,
    Schedule,
    Express,
    Unit,
    Traffic,
    Picture;

    private static final kotlin.enums.EnumEntries<LinkType> entries =
            kotlin.enums.EnumEntriesKt.enumEntries(
                    values()
            );
}
