/*
 * Holds eleven key strings, each fetched from StringTable once when the class initializes;
 * CacheSizeResolver uses keys H to K. Because the values come from method calls they are not
 * compile-time constants, so callers read them at run time rather than inlining them.
 */
package app.settings;

import stringtable.StringTable;

public class PrefKeys {
    public static final String providerKeyA = StringTable.providerKeyA();
    public static final String providerKeyB = StringTable.providerKeyB();
    public static final String providerKeyC = StringTable.providerKeyC();
    public static final String providerKeyD = StringTable.providerKeyD();
    public static final String providerKeyE = StringTable.providerKeyE();
    public static final String providerKeyF = StringTable.providerKeyF();
    public static final String providerKeyG = StringTable.providerKeyG();
    public static final String providerKeyH = StringTable.providerKeyH();
    public static final String providerKeyI = StringTable.providerKeyI();
    public static final String providerKeyJ = StringTable.providerKeyJ();
    public static final String providerKeyK = StringTable.providerKeyK();
}
