/*
 * A nested string class holds one static int resource id, app_name, which can be reassigned.
 */
package com.oplus.ointent.token;

public final class TokenResourceIds {
    private TokenResourceIds() { }

    public static final class string {
        private string() { }

        public static int app_name = 2131820613;
    }
}
