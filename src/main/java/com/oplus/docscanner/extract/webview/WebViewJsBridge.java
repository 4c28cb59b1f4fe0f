package com.oplus.docscanner.extract.webview;

/**
 * 定义 WebViewJsBridge 接口，用于处理与 JavaScript 的交互
 */
public interface WebViewJsBridge {
    /**
     * 前端请求当前页面数据
     * 该方法用于通知客户端获取当前 WebView 内的数据，并执行自定义的处理逻辑
     * <p>
     * 场景：所见所得场景，前端点击分享等功能
     * 前端发起提取任务，客户端提取完成之后，需要拿到当前页面信息
     */
    void getPageExtractContent(int type);

    /**
     * 当前文档上一页
     * 该方法用于通知客户端 WebView 中的文档将要跳转到上一页
     *
     * @param json 包含上一页相关信息的 JSON 字符串
     */
    void previousPage(String json);

    /**
     * 当前文档下一页
     * 该方法用于通知客户端 WebView 中的文档将要跳转到下一页
     *
     * @param json 包含下一页相关信息的 JSON 字符串
     */
    void nextPage(String json);

    /**
     * 文档切换页面
     * 该方法用于通知客户端 WebView 中的文档跳转到的页面
     *
     * @param page 当前页码的索引
     */
    void changePage(String page);

    /**
     * 点击文档中的block
     * 该方法用于通知客户端 WebView 中的文档点击了某个block
     *
     * @param json 包含点击的block相关信息的 JSON 字符串
     */
    void onBlockClick(String json);

    /**
     * 文档组件从blockList翻译  格式化的翻译结果
     * 该方法用于通知客户端 WebView 中的文档翻译了blockList中的元素
     *
     * @param json 包含翻译的blockList相关信息的 JSON 字符串
     */
    void onClickTranslate(String json);

    /**
     * 分享 截屏，截屏后 从blocks中拿 头像以及颜色
     */
    void clickNavigation(String json);

    /**
     * 长按复制,文档阅读器 插入一条 copy记录
     */
    void onLongClickCopy(String json);

    /**
     * 点击block旁的复制按钮,文档阅读器 插入一条 copy记录
     */
    void onBlockCopy(String json);
}
