package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringRes {
    public static final int alipay = com.coloros.ocrscanner.R.string.alipay;
    public static final int birthDateLabel = com.coloros.ocrscanner.R.string.birthDateLabel;
    public static final int birthplaceLabel = com.coloros.ocrscanner.R.string.birthplaceLabel;
    public static final int blackAndWhiteName = com.coloros.ocrscanner.R.string.blackAndWhiteName;
    public static final int bloodTypeLabel = com.coloros.ocrscanner.R.string.bloodTypeLabel;
    public static final int constellationLabel = com.coloros.ocrscanner.R.string.constellationLabel;
    public static final int douyin = com.coloros.ocrscanner.R.string.douyin;
    public static final int ethnicityLabel = com.coloros.ocrscanner.R.string.ethnicityLabel;
    public static final int heightLabel = com.coloros.ocrscanner.R.string.heightLabel;
    public static final int insecurity = com.coloros.ocrscanner.R.string.insecurity;
    public static final int jingdong = com.coloros.ocrscanner.R.string.jingdong;
    public static final int meituan = com.coloros.ocrscanner.R.string.meituan;
    public static final int nationalityLabel = com.coloros.ocrscanner.R.string.nationalityLabel;
    public static final int occupationLabel = com.coloros.ocrscanner.R.string.occupationLabel;
    public static final int originalImageName = com.coloros.ocrscanner.R.string.originalImageName;
    public static final int pinduoduo = com.coloros.ocrscanner.R.string.pinduoduo;
    public static final int priceLabel = com.coloros.ocrscanner.R.string.priceLabel;
    public static final int qq = com.coloros.ocrscanner.R.string.qq;
    public static final int removeBlur = com.coloros.ocrscanner.R.string.removeBlur;
    public static final int removeReflection = com.coloros.ocrscanner.R.string.removeReflection;
    public static final int removeScreenLines = com.coloros.ocrscanner.R.string.removeScreenLines;
    public static final int removeShadows = com.coloros.ocrscanner.R.string.removeShadows;
    public static final int taobao = com.coloros.ocrscanner.R.string.taobao;
    public static final int unionpay = com.coloros.ocrscanner.R.string.unionpay;
    public static final int upi = com.coloros.ocrscanner.R.string.upi;
    public static final int wechat = com.coloros.ocrscanner.R.string.wechat;
    public static final int weightLabel = com.coloros.ocrscanner.R.string.weightLabel;
    public static final int worksLabel = com.coloros.ocrscanner.R.string.worksLabel;
}
