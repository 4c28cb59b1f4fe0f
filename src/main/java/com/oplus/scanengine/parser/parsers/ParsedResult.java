package com.oplus.scanengine.parser.parsers;

import android.graphics.Bitmap;

import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;

/**
 * A scan text parsed into a typed result. toParsedData turns it into the engine's ParseData,
 * which the router and the result pages use.
 */
public abstract class ParsedResult {

    private final ParsedResultType type;
    private Bitmap parsedImg;
    private boolean back;

    protected ParsedResult(ParsedResultType type) {
        this.type = type;
    }

    public final ParsedResultType getType() {
        return type;
    }

    public abstract String getDisplayResult();

    public Bitmap getParsedImg() {
        return parsedImg;
    }

    public void setParsedImg(Bitmap parsedImg) {
        this.parsedImg = parsedImg;
    }

    public boolean isBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public ParseData toParsedData() {
        ParseData data = new ParseData(type, getDisplayResult(), parsedImg);
        data.setBack(back);
        return data;
    }

    @Override
    public final String toString() {
        return getDisplayResult();
    }

    public static void maybeAppend(String value, StringBuilder result) {
        if (value != null && !value.isEmpty()) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(value);
        }
    }

    public static void maybeAppend(String[] values, StringBuilder result) {
        if (values != null) {
            for (String value : values) {
                maybeAppend(value, result);
            }
        }
    }
}
