/*
 * Lists link subtypes with None first, plus a private Kotlin EnumEntries list over values() in
 * declaration order.
 */
package com.oplus.supertext.core.data;

/**
 * 链接子类型
 *
 */
public enum LinkSubType {
    None,
    Fight,
    Train,
    TaoBao,
    DouYin,
    BaiDu,
    Meet,
    KuaiShou,
    TianMao,
    PingDuoDuo,
    JingDong;

    private static final kotlin.enums.EnumEntries<LinkSubType> entries =
            kotlin.enums.EnumEntriesKt.enumEntries(
                    values()
            );
}
