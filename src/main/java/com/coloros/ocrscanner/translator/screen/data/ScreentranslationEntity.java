/*
 * Two-field string record, mapped by field indexes 1 and 2, both empty by default.
 */
package com.coloros.ocrscanner.translator.screen.data;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

public class ScreentranslationEntity {
    @FieldIndex(index = 1)
    public String black_app_name = "";
    @FieldIndex(index = 2)
    public String black_pkg_name = "";
}
