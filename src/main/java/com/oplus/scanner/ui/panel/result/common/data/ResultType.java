package com.oplus.scanner.ui.panel.result.common.data;

/** the type of the search result */
public enum ResultType {
    /**
     * Renaming or reordering constants changes name() and ordinal(), and any stored or compared
     * value depends on those.
     */
    SearchResult,
    MallResult,
}
