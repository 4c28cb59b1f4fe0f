/*
 * Three constants, NONE, ZONE and FULL, with no fields or behavior.
 */
package com.oplus.scanner.screentrans.business;

public enum TranslateType {
    NONE,
    ZONE,
    FULL;
}
