/*
 * Expands a UPC-E code string into UPC-A by keeping the number system digit, choosing from the
 * last of the six body digits where four or five zeros are inserted, and carrying over an eighth
 * character as the check digit when one is given.
 */
package com.oplus.scanengine.parser.utils;

/**
 * Converts UPC-E to UPC-A for barcode mapping.
 */
public final class UPCEReaderUtils {

    /**
     * Expand UPC-E value to UPC-A for mapping barcode value.
     */
    public static String convertUPCEtoUPCA(String upce) {
        // Needs at least seven characters, the number system digit at index 0 and the six body
        // digits at 1 to 6; a shorter string makes getChars throw StringIndexOutOfBoundsException.
        char[] upceChars = new char[6];
        upce.getChars(1, 7, upceChars, 0);
        StringBuilder resultBuilder = new StringBuilder(12);
        resultBuilder.append(upce.charAt(0));
        char lastChar = upceChars[5];
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                // Body "123450" with leading '0' gives "0" + "12" + "0" + "0000" + "345" =
                // "01200000345".
                resultBuilder.append(upceChars, 0, 2);
                resultBuilder.append(lastChar);
                resultBuilder.append("0000");
                resultBuilder.append(upceChars, 2, 3);
                break;
            case '3':
                resultBuilder.append(upceChars, 0, 3);
                resultBuilder.append("00000");
                resultBuilder.append(upceChars, 3, 2);
                break;
            case '4':
                resultBuilder.append(upceChars, 0, 4);
                resultBuilder.append("00000");
                resultBuilder.append(upceChars[4]);
                break;
            // Any last digit from 5 to 9 is kept as the final digit: body "123456" gives "0" +
            // "12345" + "0000" + "6" = "01234500006".
            default:
                resultBuilder.append(upceChars, 0, 5);
                resultBuilder.append("0000");
                resultBuilder.append(lastChar);
                break;
        }
        // Only append check digit in conversion if supplied
        if (upce.length() >= 8) {
            // Without this eighth character the result has only 11 digits.
            resultBuilder.append(upce.charAt(7));
        }
        return resultBuilder.toString();
    }
}
