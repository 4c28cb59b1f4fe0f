/*
 * Builder whose public fields are assigned directly, then passed by build into a new LinkTextData.
 * Defaults are type None, start and end -1, and empty text.
 */
package com.oplus.supertext.core.data;

import androidx.annotation.NonNull;

/**
 * {@link LinkTextData} 的构造类
 */
public class LinkBuilder {

    public LinkType linkType = LinkType.None;
    public int start = -1;
    public int end = -1;
    public String text = "";

    /**
     * 创建一个链接信息的实例
     */
    public LinkTextData build() {
        return new LinkTextData(start, end, linkType, text);
    }

    /**
     * 以方便调试的形式打印
     */
    @NonNull
    @Override
    public String toString() {
        return "linkType = " + linkType + ", text = " + text + ", start = " + start + ", end = " + end;
    }
}
