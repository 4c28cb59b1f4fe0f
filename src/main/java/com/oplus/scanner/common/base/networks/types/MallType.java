/*
 * Four constants, Pdd, Tao, JD and Other, with no fields or behavior.
 */
package com.oplus.scanner.common.base.networks.types;

public enum MallType {
    Pdd,
    Tao,
    JD,
    Other;
}
