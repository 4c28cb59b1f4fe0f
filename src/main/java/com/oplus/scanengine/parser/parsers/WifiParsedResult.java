package com.oplus.scanengine.parser.parsers;

import com.oplus.scanengine.common.data.ParsedResultType;

/**
 * A Wi-Fi network. Its display result is the network in the "WIFI:" form, which the Wi-Fi
 * settings app takes as its raw result and from which ParseData reads the network name.
 */
public final class WifiParsedResult extends ParsedResult {

    private final String networkEncryption;
    private final String ssid;
    private final String password;
    private final boolean hidden;
    private final String identity;
    private final String anonymousIdentity;
    private final String eapMethod;
    private final String phase2Method;

    public WifiParsedResult(String networkEncryption, String ssid, String password, boolean hidden,
                            String identity, String anonymousIdentity, String eapMethod, String phase2Method) {
        super(ParsedResultType.WIFI);
        this.networkEncryption = networkEncryption;
        this.ssid = ssid;
        this.password = password;
        this.hidden = hidden;
        this.identity = identity;
        this.anonymousIdentity = anonymousIdentity;
        this.eapMethod = eapMethod;
        this.phase2Method = phase2Method;
    }

    public String getSsid() {
        return ssid;
    }

    public String getNetworkEncryption() {
        return networkEncryption;
    }

    public String getPassword() {
        return password;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String getDisplayResult() {
        StringBuilder result = new StringBuilder("WIFI:");
        field(result, "S:", ssid);
        field(result, "T:", networkEncryption);
        field(result, "P:", password);
        if (hidden) {
            field(result, "H:", "true");
        }
        field(result, "I:", identity);
        field(result, "A:", anonymousIdentity);
        field(result, "E:", eapMethod);
        field(result, "PH2:", phase2Method);
        return result.append(';').toString();
    }

    private static void field(StringBuilder result, String prefix, String value) {
        if (value == null) {
            return;
        }
        result.append(prefix);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
                result.append('\\');
            }
            result.append(c);
        }
        result.append(';');
    }
}
