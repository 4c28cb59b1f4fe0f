/*
 * Reads a "WIFI:" string as ';'-terminated prefixed fields looked up in the text after the prefix,
 * and builds a WifiParsedResult only when a non-empty "S:" value is present. Missing type defaults
 * to "nopass", and an "H:" value is read either as the hidden flag or as the phase 2 method,
 * depending on the other fields.
 */
package com.oplus.scanengine.parser.parsers;

import com.oplus.scanengine.common.data.QBarScanResult;

/**
 * Parses a WIFI configuration string.
 */
public final class WifiResultParser extends ResultParser {

    @Override
    public WifiParsedResult parse(QBarScanResult result) {
        String rawText = getMassagedText(result);
        if (!rawText.startsWith("WIFI:")) {
            return null;
        }
        // All field lookups run on the text after the five-character "WIFI:" prefix.
        String body = rawText.substring(5);
        String ssid = matchSinglePrefixedField("S:", body, ';', false);

        if (ssid == null || ssid.isEmpty()) {
            return null;
        }

        String password = matchSinglePrefixedField("P:", body, ';', false);

        String type = matchSinglePrefixedField("T:", body, ';', false);

        // A missing "T:" field is treated as an open network.
        if (type == null) {
            type = "nopass";
        }

        String ph2 = matchSinglePrefixedField("PH2:", body, ';', false);

        boolean hidden = false;
        String hiddenValue = matchSinglePrefixedField("H:", body, ';', false);
        if (hiddenValue != null) {
            // Only when "PH2:" is present is any "H:" value parsed as a boolean, and
            // Boolean.parseBoolean turns anything other than "true" into false; for example
            // "H:PEAP" with no "PH2:" gives ph2 "PEAP" and hidden false.
            if (ph2 != null || "true".equalsIgnoreCase(hiddenValue) || "false".equalsIgnoreCase(hiddenValue)) {
                hidden = Boolean.parseBoolean(hiddenValue);
            } else {
                // A non-boolean "H:" value without "PH2:" is taken as the phase 2 method
                ph2 = hiddenValue;
            }
        }

        String identity = matchSinglePrefixedField("I:", body, ';', false);
        String anonymousIdentity = matchSinglePrefixedField("A:", body, ';', false);
        String eapMethod = matchSinglePrefixedField("E:", body, ';', false);
        return new WifiParsedResult(type, ssid, password, hidden,
                identity, anonymousIdentity, eapMethod, ph2);
    }
}
