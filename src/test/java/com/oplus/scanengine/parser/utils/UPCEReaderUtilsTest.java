package com.oplus.scanengine.parser.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UPCEReaderUtilsTest {

    @Test
    public void expandsEachZeroPlacementAndKeepsTheCheckDigit() {
        assertEquals("01220000345", UPCEReaderUtils.convertUPCEtoUPCA("0123452"));
        assertEquals("01230000045", UPCEReaderUtils.convertUPCEtoUPCA("0123453"));
        assertEquals("01234000005", UPCEReaderUtils.convertUPCEtoUPCA("0123454"));
        assertEquals("012345000065", UPCEReaderUtils.convertUPCEtoUPCA("01234565"));
    }
}
