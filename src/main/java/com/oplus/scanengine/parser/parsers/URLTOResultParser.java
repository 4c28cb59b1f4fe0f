/*
 * Splits a "URLTO:" or "urlto:" scan text at the first colon after the six-character prefix into
 * an optional title and a trimmed URI, returning null when the prefix or that colon is missing.
 */
package com.oplus.scanengine.parser.parsers;

import com.oplus.scanengine.common.data.QBarScanResult;

/**
 * Parses a "URLTO:" result of the form "URLTO:search phrase:url".
 */
public final class URLTOResultParser extends ResultParser {

    @Override
    public URIParsedResult parse(QBarScanResult result) {
        String rawText = ResultParser.getMassagedText(result);
        if (!(rawText.startsWith("urlto:") || rawText.startsWith("URLTO:"))) {
            return null;
        }
        int titleEnd = rawText.indexOf(':', 6);
        if (titleEnd < 0) {
            return null;
        }
        String title = titleEnd > 6 ? rawText.substring(6, titleEnd) : null;
        String uri = rawText.substring(titleEnd + 1);
        return new URIParsedResult(uri, title);
    }
}
