package com.coloros.ocrscanner.translator.screen.data;

import n1.d_2;

/**
 * Both fields start as empty strings, so they are not null unless assigned.
 */
public class ScreentranslationEntity {
    @d_2(index = 1)
    public String black_app_name = "";
    @d_2(index = 2)
    public String black_pkg_name = "";
}
