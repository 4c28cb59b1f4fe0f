package resources;

import com.coloros.ocrscanner.R;

/**
 * String ids of the scan engine's result labels (ParseData.getDescription).
 */
public final class StringRes {
    public static int wechat = R.string.wechat;
    public static int alipay = R.string.alipay;
    public static int taobao = R.string.taobao;
    public static int douyin = R.string.douyin;
    public static int meituan = R.string.meituan;
    public static int jingdong = R.string.jingdong;
    public static int pinduoduo = R.string.pinduoduo;
    public static int unionpay = R.string.unionpay;
    public static int qq = R.string.qq;
    public static int insecurity = R.string.insecurity;
    public static int upi = R.string.upi;

    private StringRes() {
    }
}
