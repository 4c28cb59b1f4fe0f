package com.oplus.scanengine.parser.parsers;

import com.oplus.scanengine.common.data.ParsedResultType;

/**
 * Plain text (or, with direct browsing on, camera text); language may be null.
 */
public final class TextParsedResult extends ParsedResult {

    private final String text;
    private final String language;

    public TextParsedResult(ParsedResultType type, String text, String language) {
        super(type);
        this.text = text;
        this.language = language;
    }

    public TextParsedResult(String text, String language) {
        this(ParsedResultType.TEXT, text, language);
    }

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String getDisplayResult() {
        return text;
    }
}
