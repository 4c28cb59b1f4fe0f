package com.oplus.docscanner.common.evsatix;

/**
 * 可拆卸APP构建对外提供的接口类
 */
public interface EvsaTixListener {

    /**
     * 返回RemovableApp构建后的结果，包含失败
     * @param success
     */
    void onResult(boolean success);
}
