/*
 * Lists the scan request kinds: object, classification, topic and shopping.
 */
package com.coloros.ocrscanner.repository.network.base;

public enum RequestType {
    SCAN_OBJECT,
    SCAN_OBJECT_CLASSIFY,
    /**
     * 发送话题请求
     */
    SCAN_TOPIC,
    /**
     * 发送购物请求
     */
    SCAN_SHOPPING,
    SCAN_SUB_SHOPPING,
}
