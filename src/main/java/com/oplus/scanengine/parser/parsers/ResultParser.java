package com.oplus.scanengine.parser.parsers;

import com.oplus.scanengine.common.data.QBarScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the parsers that turn a scan's text into a ParsedResult; parse returns null when the
 * text is not of the parser's kind.
 */
public abstract class ResultParser {

    public abstract ParsedResult parse(QBarScanResult theResult);

    /**
     * The scan text without a leading byte order mark.
     */
    protected static String getMassagedText(QBarScanResult result) {
        String text = result.getMShowResult();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text;
    }

    protected static boolean isSubstringOfDigits(CharSequence value, int offset, int length) {
        if (value == null || length <= 0) {
            return false;
        }
        int max = offset + length;
        if (value.length() < max) {
            return false;
        }
        for (int i = offset; i < max; i++) {
            char c = value.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Values of every "prefix...endChar" field in rawText; a backslash escapes the next character.
     * Returns null when the field is absent.
     */
    static String[] matchPrefixedField(String prefix, String rawText, char endChar, boolean trim) {
        List<String> matches = null;
        int i = 0;
        int max = rawText.length();
        while (i < max) {
            i = rawText.indexOf(prefix, i);
            if (i < 0) {
                break;
            }
            i += prefix.length();
            StringBuilder value = new StringBuilder();
            boolean escaped = false;
            for (; i < max; i++) {
                char c = rawText.charAt(i);
                if (escaped) {
                    value.append(c);
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == endChar) {
                    break;
                } else {
                    value.append(c);
                }
            }
            String element = trim ? value.toString().trim() : value.toString();
            if (!element.isEmpty()) {
                if (matches == null) {
                    matches = new ArrayList<>(3);
                }
                matches.add(element);
            }
            i++;
        }
        return matches == null ? null : matches.toArray(new String[0]);
    }

    static String matchSinglePrefixedField(String prefix, String rawText, char endChar, boolean trim) {
        String[] matches = matchPrefixedField(prefix, rawText, endChar, trim);
        return matches == null ? null : matches[0];
    }
}
