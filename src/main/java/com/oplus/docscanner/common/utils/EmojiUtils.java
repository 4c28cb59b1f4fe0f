/*
 * Detects emoji-like characters and file-name characters in text with two regular expressions
 * compiled once in the static block. Both checks return false for null or empty text and otherwise
 * report whether any match occurs anywhere in the input.
 */
package com.oplus.docscanner.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class EmojiUtils {
    /**
     * Seeded with the base alternatives. The static block appends more through appendEmojiRange
     * and then compiles it, so this declaration must come before that block.
     */
    private static StringBuilder sRegexBuilder = new StringBuilder("\u2b55|\u2b50|[\u2600-\u27ff]|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\udfff]|[\u2600-\u27ff]|[\ue000-\uf8ff]");
    private static Pattern sEmojiPattern;
    private static Pattern sIllegalFilePattern;

    public static boolean hasIllegalFilenameChar(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        } else {
            // The class holds backslash, slash, star, question mark, angle brackets, pipe, dot and
            // double quote, so any one of them gives true, for example the dot in scan.pdf.
            return sIllegalFilePattern.matcher(s).find();
        }
    }

    public static boolean hasEmoji(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        } else {
            return sEmojiPattern.matcher(s).find();
        }
    }

    static {
        appendEmojiRange(sRegexBuilder, "\u00ae");
        appendEmojiRange(sRegexBuilder, "\u00a9");
        appendEmojiRange(sRegexBuilder, "\u20e3");
        appendEmojiRange(sRegexBuilder, "\u2122");
        appendEmojiRange(sRegexBuilder, "\u2196-\u2199");
        appendEmojiRange(sRegexBuilder, "\u23e9");
        appendEmojiRange(sRegexBuilder, "\u23ea");
        appendEmojiRange(sRegexBuilder, "\u23eb");
        appendEmojiRange(sRegexBuilder, "\u23ec");
        appendEmojiRange(sRegexBuilder, "\u231b");
        appendEmojiRange(sRegexBuilder, "\u23f3");
        appendEmojiRange(sRegexBuilder, "\u23f9");
        appendEmojiRange(sRegexBuilder, "\u23f8");
        appendEmojiRange(sRegexBuilder, "\u23fa");
        appendEmojiRange(sRegexBuilder, "\u231a");
        appendEmojiRange(sRegexBuilder, "\u23f0");
        appendEmojiRange(sRegexBuilder, "\u2328");
        appendEmojiRange(sRegexBuilder, "\u25aa");
        appendEmojiRange(sRegexBuilder, "\u25b6");
        appendEmojiRange(sRegexBuilder, "\u25c0");
        appendEmojiRange(sRegexBuilder, "\u25fd");
        appendEmojiRange(sRegexBuilder, "\u25fe");
        appendEmojiRange(sRegexBuilder, "\u2b1b");
        appendEmojiRange(sRegexBuilder, "\u2b1c");
        appendEmojiRange(sRegexBuilder, "\u2b05-\u2b07");
        appendEmojiRange(sRegexBuilder, "\u303d");
        appendEmojiRange(sRegexBuilder, "\u3297");
        appendEmojiRange(sRegexBuilder, "\u3299");
        appendEmojiRange(sRegexBuilder, "\ufe0f");
        // Each call adds an alternative of the form |[range], so this one becomes a character
        // class that matches any single one of its three characters.
        appendEmojiRange(sRegexBuilder, "*\ufe0f\u20e3"); // 必须放在所有带"*"，"⃣"的表情后面
        sEmojiPattern = Pattern.compile(sRegexBuilder.toString());
        String illegalFileRegex = ".*[\\\\/*?<>|.\"]+?.*";
        sIllegalFilePattern = Pattern.compile(illegalFileRegex);
    }

    private static void appendEmojiRange(StringBuilder builder, String range) {
        if (builder == null) {
            return;
        }
        // The range string goes inside the brackets unchanged, so it may hold single characters or
        // a from-to span like those appended above.
        builder.append("|[");
        builder.append(range);
        builder.append("]");
    }
}
