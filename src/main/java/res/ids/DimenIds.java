/*
 * Holds dimension resource ids as static ints for code that looks sizes up by id. The lettered
 * fields carry literal id values. The rest copy the id of a named dimension constant, usually one
 * spelled the same as the field. Nothing here computes anything; each field gets its starting
 * value when the class initializes, and callers read it from there.
 */
package res.ids;

public final class DimenIds {
    /**
     * dimenCapA to dimenCapQ are seventeen literal ids that rise with the letter, and each of them
     * is larger than every dimenLow value.
     */
    public static int dimenCapA = 0x7f0706b9;
    public static int dimenCapB = 0x7f0706bf;
    public static int dimenCapC = 0x7f0706c0;
    public static int dimenCapD = 0x7f0706c2;
    public static int dimenCapE = 0x7f0706c4;
    public static int dimenCapF = 0x7f0706c5;
    public static int dimenCapG = 0x7f0706c8;
    public static int dimenCapH = 0x7f0706cb;
    public static int dimenCapI = 0x7f0706cc;
    public static int dimenCapJ = 0x7f0706d2;
    public static int dimenCapK = 0x7f0706d4;
    public static int dimenCapL = 0x7f0706d5;
    public static int dimenCapM = 0x7f0706d6;
    public static int dimenCapN = 0x7f0706dd;
    public static int dimenCapO = 0x7f0706e1;
    public static int dimenCapP = 0x7f0706e9;
    public static int dimenCapQ = 0x7f070a14;
    /**
     * dimenLowA to dimenLowZ are twenty-six literal ids that also rise with the letter, so letter
     * order and id order agree across the group.
     */
    public static int dimenLowA = 0x7f070615;
    public static int dimenLowB = 0x7f07061b;
    public static int dimenLowC = 0x7f07061f;
    public static int dimenLowD = 0x7f070620;
    public static int dimenLowE = 0x7f070624;
    public static int dimenLowF = 0x7f070625;
    public static int dimenLowG = 0x7f070626;
    public static int dimenLowH = 0x7f07062f;
    public static int dimenLowI = 0x7f070639;
    public static int dimenLowJ = 0x7f070648;
    public static int dimenLowK = 0x7f07064c;
    public static int dimenLowL = 0x7f070667;
    public static int dimenLowM = 0x7f070668;
    public static int dimenLowN = 0x7f07066e;
    public static int dimenLowO = 0x7f070678;
    public static int dimenLowP = 0x7f07067d;
    public static int dimenLowQ = 0x7f070682;
    public static int dimenLowR = 0x7f07068a;
    public static int dimenLowS = 0x7f07068b;
    public static int dimenLowT = 0x7f07068e;
    public static int dimenLowU = 0x7f070693;
    public static int dimenLowV = 0x7f070698;
    public static int dimenLowW = 0x7f0706a1;
    public static int dimenLowX = 0x7f0706a2;
    public static int dimenLowY = 0x7f0706a9;
    public static int dimenLowZ = 0x7f0706af;
    /**
     * subjectIconSize and the three divider fields read snake_case constants spelled like the
     * field, for example subjectIconSize from subject_icon_size.
     */
    public static int subjectIconSize = com.coloros.ocrscanner.R.dimen.subject_icon_size;
    /**
     * dividerAlphaChangeOffset and dividerWidthChangeOffset point to two separate constants, so
     * the two offsets can differ.
     */
    public static int dividerAlphaChangeOffset = com.coloros.ocrscanner.R.dimen.divider_alpha_change_offset;
    public static int dividerWidthChangeOffset = com.coloros.ocrscanner.R.dimen.divider_width_change_offset;
    public static int dividerMarginLeftRight = com.coloros.ocrscanner.R.dimen.divider_margin_left_right;

    // Dimensions under the names their callers use.
    public static int anchorOffsetX = com.coloros.ocrscanner.R.dimen.anchorOffsetX;
    public static int anchorOffsetY = com.coloros.ocrscanner.R.dimen.anchorOffsetY;
    /**
     * appBarTopMargin is the only camelCase field in this group that reads a snake_case constant,
     * app_bar_top_margin; the others read constants with exactly their own spelling.
     */
    public static int appBarTopMargin = com.coloros.ocrscanner.R.dimen.app_bar_top_margin;
    public static int appIconSize = com.coloros.ocrscanner.R.dimen.appIconSize;
    public static int blockMargin = com.coloros.ocrscanner.R.dimen.blockMargin;
    public static int blockQuoteWidth = com.coloros.ocrscanner.R.dimen.blockQuoteWidth;
    public static int codeBlockMargin = com.coloros.ocrscanner.R.dimen.codeBlockMargin;
    public static int codeBlockTextSize = com.coloros.ocrscanner.R.dimen.codeBlockTextSize;
    public static int codeTextSize = com.coloros.ocrscanner.R.dimen.codeTextSize;
    public static int collapsedTextHeight = com.coloros.ocrscanner.R.dimen.collapsedTextHeight;
    public static int contentPadding = com.coloros.ocrscanner.R.dimen.contentPadding;
    public static int dividerHeight = com.coloros.ocrscanner.R.dimen.dividerHeight;
    public static int downloadItemHeight = com.coloros.ocrscanner.R.dimen.downloadItemHeight;
    public static int downloadItemPadding = com.coloros.ocrscanner.R.dimen.downloadItemPadding;
    public static int fontScaleOffset = com.coloros.ocrscanner.R.dimen.fontScaleOffset;
    public static int footerExtraSpace = com.coloros.ocrscanner.R.dimen.footerExtraSpace;
    public static int iconSize = com.coloros.ocrscanner.R.dimen.iconSize;
    public static int languageBarMargin = com.coloros.ocrscanner.R.dimen.languageBarMargin;
    public static int languageTextExtraWidth = com.coloros.ocrscanner.R.dimen.languageTextExtraWidth;
    public static int languageTextPadding = com.coloros.ocrscanner.R.dimen.languageTextPadding;
    public static int largeScreenOffset = com.coloros.ocrscanner.R.dimen.largeScreenOffset;
    public static int leadingMargin = com.coloros.ocrscanner.R.dimen.leadingMargin;
    public static int mallContainerPaddingTop = com.coloros.ocrscanner.R.dimen.mallContainerPaddingTop;
    public static int navigationBarHeight = com.coloros.ocrscanner.R.dimen.navigationBarHeight;
    public static int navigationBarOffset = com.coloros.ocrscanner.R.dimen.navigationBarOffset;
    public static int panelBodyHeight = com.coloros.ocrscanner.R.dimen.panelBodyHeight;
    public static int panelCornerRadius = com.coloros.ocrscanner.R.dimen.panelCornerRadius;
    /**
     * The four panelMargin fields split by axis and by Landscape or Portrait suffix, and each
     * reads its own constant, so all four values are independent.
     */
    public static int panelMarginHorizontalLandscape = com.coloros.ocrscanner.R.dimen.panelMarginHorizontalLandscape;
    public static int panelMarginHorizontalPortrait = com.coloros.ocrscanner.R.dimen.panelMarginHorizontalPortrait;
    public static int panelMarginVerticalLandscape = com.coloros.ocrscanner.R.dimen.panelMarginVerticalLandscape;
    public static int panelMarginVerticalPortrait = com.coloros.ocrscanner.R.dimen.panelMarginVerticalPortrait;
    public static int panelMinDistanceToTop = com.coloros.ocrscanner.R.dimen.panelMinDistanceToTop;
    public static int panelThumbnailHeight = com.coloros.ocrscanner.R.dimen.panelThumbnailHeight;
    /**
     * phonePanelMinHeight, tabletPanelMinHeight and tabletPanelMaxHeight read three separate
     * constants; this class does not check that a min stays below its max.
     */
    public static int phonePanelMinHeight = com.coloros.ocrscanner.R.dimen.phonePanelMinHeight;
    public static int pictureCornerRadius = com.coloros.ocrscanner.R.dimen.pictureCornerRadius;
    public static int preferenceIcon = com.coloros.ocrscanner.R.dimen.preferenceIcon;
    public static int previewMoveSize = com.coloros.ocrscanner.R.dimen.previewMoveSize;
    public static int previewZoomUnit = com.coloros.ocrscanner.R.dimen.previewZoomUnit;
    public static int qrSignIconSize = com.coloros.ocrscanner.R.dimen.qrSignIconSize;
    public static int scrollBottomMargin = com.coloros.ocrscanner.R.dimen.scrollBottomMargin;
    public static int smallLandscapeTopSpace = com.coloros.ocrscanner.R.dimen.smallLandscapeTopSpace;
    public static int tabTextStrokeWidth = com.coloros.ocrscanner.R.dimen.tabTextStrokeWidth;
    public static int tableBorderWidth = com.coloros.ocrscanner.R.dimen.tableBorderWidth;
    public static int tableCellPadding = com.coloros.ocrscanner.R.dimen.tableCellPadding;
    /**
     * tableCellPadding, tableCellPaddingBottom and tableCellPaddingTop each read a different
     * constant, so the top and bottom values need not equal the general padding.
     */
    public static int tableCellPaddingBottom = com.coloros.ocrscanner.R.dimen.tableCellPaddingBottom;
    public static int tableCellPaddingTop = com.coloros.ocrscanner.R.dimen.tableCellPaddingTop;
    public static int tabletPanelMaxHeight = com.coloros.ocrscanner.R.dimen.tabletPanelMaxHeight;
    public static int tabletPanelMinHeight = com.coloros.ocrscanner.R.dimen.tabletPanelMinHeight;
    public static int textBaselineOffset = com.coloros.ocrscanner.R.dimen.textBaselineOffset;
    public static int textContainerMargin = com.coloros.ocrscanner.R.dimen.textContainerMargin;
    public static int textFrameBottomMargin = com.coloros.ocrscanner.R.dimen.textFrameBottomMargin;
    public static int textFrameOffset = com.coloros.ocrscanner.R.dimen.textFrameOffset;
    public static int thumbnailCornerRadius = com.coloros.ocrscanner.R.dimen.thumbnailCornerRadius;
    /**
     * thumbnailLargeSize and thumbnailSmallSize are distinct ids; which one applies is chosen by
     * the caller, not by this class.
     */
    public static int thumbnailLargeSize = com.coloros.ocrscanner.R.dimen.thumbnailLargeSize;
    public static int thumbnailSmallSize = com.coloros.ocrscanner.R.dimen.thumbnailSmallSize;
    /**
     * titleIconHeight and titleIconWidth are separate ids, so the two values can differ.
     */
    public static int titleIconHeight = com.coloros.ocrscanner.R.dimen.titleIconHeight;
    public static int titleIconPadding = com.coloros.ocrscanner.R.dimen.titleIconPadding;
    public static int titleIconWidth = com.coloros.ocrscanner.R.dimen.titleIconWidth;
    /**
     * toolbarPaddingTop and toolbar_padding_top read two different constants, toolbarPaddingTop
     * and toolbar_padding_top, so the spelling a caller uses decides which value it gets.
     */
    public static int toolbarPaddingTop = com.coloros.ocrscanner.R.dimen.toolbarPaddingTop;
    public static int toolbar_padding_top = com.coloros.ocrscanner.R.dimen.toolbar_padding_top;
}
