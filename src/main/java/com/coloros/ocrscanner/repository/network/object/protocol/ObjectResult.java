/*
 * Holds a recognition response's code, message, data string and company.
 */
package com.coloros.ocrscanner.repository.network.object.protocol;

public class ObjectResult {
    public String code;
    public String message; //慧识别结果返回信息
    public String data; //慧识别结果
    public String company;
}
