package com.oplus.docscanner.common.evsatix;

/**
 * 可拆卸APP构建提供对话框消息提示确认回调
 */
public interface EvsaTixCallback {

    // 确认继续可拆卸APP构建后的后续操作
    void onConfirm();

    // 取消构建
    void onCancel();

}
