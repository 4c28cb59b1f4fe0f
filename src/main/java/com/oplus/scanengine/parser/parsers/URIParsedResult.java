package com.oplus.scanengine.parser.parsers;

import com.oplus.scanengine.common.data.ParsedResultType;

/**
 * Represents a parsed result that encodes a URI.
 */
public final class URIParsedResult extends ParsedResult {

    private final String title;
    private final String uri;

    public URIParsedResult(String uri, String title) {
        super(ParsedResultType.URI);
        // The stored URI is trimmed of surrounding whitespace, so a null uri throws here.
        this.uri = massageURI(uri);
        this.title = title;
    }

    @Override
    public String getDisplayResult() {
        StringBuilder result = new StringBuilder(30);
        ParsedResult.maybeAppend(title, result);
        // The title comes before the URI in the display text.
        ParsedResult.maybeAppend(uri, result);
        return result.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getURI() {
        return uri;
    }

    /**
     * @param index index of the colon to check
     * @return true if the characters after the colon up to the next '/' (or the end) are all digits
     */
    private static boolean isColonFollowedByPortNumber(String uri, int index) {
        int start = index + 1;
        // With no '/' after the colon the check runs to the end. "host:8080" tests "8080", and
        // "host:8080/p" also tests "8080".
        int nextSlash = uri.indexOf('/', start);
        if (nextSlash < 0) {
            nextSlash = uri.length();
        }
        return ResultParser.isSubstringOfDigits(uri, start, nextSlash - start);
    }

    private static String massageURI(String uri) {
        return uri.trim();
    }
}
