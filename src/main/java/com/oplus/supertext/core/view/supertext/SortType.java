/*
 * Three constants: local rule, cloud rule and text layout rule.
 */
package com.oplus.supertext.core.view.supertext;

public enum SortType {
    LOCAL_RULE,
    CLOUD_RULE,
    TEXT_LAYOUT_RULE,
}
