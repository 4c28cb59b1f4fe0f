/*
 * Declares a view that shows selectable recognised text. It exposes its size and origin, takes OCR
 * data with a matrix and an optional delay plus link data, and drives selection, handles, a
 * magnifier, a text tool and a link menu. It also hands listeners, a deeplink manager, a sort
 * listener and a menu config to collaborators. The nested helpers supply omitted arguments using
 * the same mask rule, where the bit with value 2^n marks the zero-based parameter n, and then
 * forward to the instance.
 */
package com.oplus.supertext.core.view.supertext;

import app.supertext.SuperTextEventListener;

import app.supertext.SuperTextTouchEventCallback;

import android.graphics.Matrix;

import com.oplus.rensalia.ocr.result.OCRResult;
import com.oplus.supertext.core.data.LinkTextData;

import java.util.List;

import ocr.sort.OnSortListener;

import app.text.selection.DeeplinkManager;

public interface SuperTextView2 {
    int getViewWidth();

    int getViewHeight();

    float getViewStartX();

    float getViewStartY();

    float getLinkGap();

    public void setDataWithMatrixDelay(OCRResult data, Matrix matrix, long delay);

    public void setLinkData(List<? extends LinkTextData> data);

    public void setScaleSelectedImage(boolean scale, boolean searchLink);

    public boolean hasSelection();

    public void clearSelection();

    public void hideMagnifier();

    public void hideHandlesTemporarily();

    public void refreshView();

    public void updateRender();

    public void showSuperText();

    public void moveMagnifier(float x, float y);

    public void startDragAndDrop(float x, float y);

    public void setLinkMenuStatus(boolean mShowLinkMenuOnMove);

    public void refreshHandles(boolean force);

    public void hideHandles(boolean clearSelection);

    public void setLimitTextToolShow(boolean limit);

    public boolean isMultiSelectEnabled();

    public boolean isViewAttached();

    public void showLinkMenu(int offsetX, int offsetY, LinkTextData link, String mActionTitle, int showType);

    public void dismissLinkMenu(boolean isCache);

    public void showTextTool(int startX, int stopX, int startY, int stopY, String selectedText, boolean isOneWord, boolean isShowLinkMenu, boolean isShowTextSelect);

    public void dismissTextHandler(boolean dismissTextTool);

    public boolean isShowing();

    public boolean isLinkMenuShowing();

    public DeeplinkManager getDeepLinkManager();

    public SuperTextTouchEventCallback getSuperTextTouchEventCallback();

    public List<SuperTextEventListener> getSuperTextEventListeners();

    public OnSortListener getOnSortListener();

    public boolean getDoubleClickEnable();

    public SuperTextMenuConfig getSuperTextConfig();

    /**
     * Each helper throws UnsupportedOperationException for a non-null superCallMarker; otherwise
     * it forwards one call with the defaults filled in.
     */
    public static final class DefaultImpls {
        /**
         * delay is the third parameter, mask value 4. When that bit is set it becomes 0, so mask 4
         * with delay 500 still passes 0.
         */
        public static void setDataWithMatrixDelay$default(SuperTextView2 superTextView2, OCRResult data, Matrix matrix, long delay, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setDataWithMatrixDelay");
            }
            if ((mask & 4) != 0) {
                delay = 0;
            }
            superTextView2.setDataWithMatrixDelay(data, matrix, delay);
        }



        /**
         * searchLink is mask value 2 and defaults to false.
         */
        public static void setScaleSelectedImage$default(SuperTextView2 superTextView2, boolean scale, boolean searchLink, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setScaleSelectedImage");
            }
            if ((mask & 2) != 0) {
                searchLink = false;
            }
            superTextView2.setScaleSelectedImage(scale, searchLink);
        }

        /**
         * isCache is mask value 1 and defaults to false.
         */
        public static void dismissLinkMenu$default(SuperTextView2 superTextView2, boolean isCache, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dismissLinkMenu");
            }
            if ((mask & 1) != 0) {
                isCache = false;
            }
            superTextView2.dismissLinkMenu(isCache);
        }

        /**
         * Unlike the other boolean defaults in this class, dismissTextTool defaults to true when
         * mask value 1 is set.
         */
        public static void dismissTextHandler$default(SuperTextView2 superTextView2, boolean dismissTextTool, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dismissTextHandler");
            }
            if ((mask & 1) != 0) {
                dismissTextTool = true;
            }
            superTextView2.dismissTextHandler(dismissTextTool);
        }

        /**
         * Only the last two booleans have defaults: isShowLinkMenu is mask value 64 and becomes
         * false, and isShowTextSelect is mask value 128 and becomes true. E.g. mask 192 with both
         * passed as false forwards false and true.
         */
        public static void showTextTool$default(SuperTextView2 superTextView2, int startX, int stopX, int startY, int stopY, String selectedText, boolean isOneWord, boolean isShowLinkMenu, boolean isShowTextSelect, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showTextTool");
            }
            superTextView2.showTextTool(startX, stopX, startY, stopY, selectedText, isOneWord, (mask & 64) != 0 ? false : isShowLinkMenu, (mask & 128) != 0 ? true : isShowTextSelect);
        }

        /**
         * showType is the fifth parameter, mask value 16, and defaults to 1; the other arguments
         * pass through unchanged.
         */
        public static void showLinkMenu$default(SuperTextView2 superTextView2, int offsetX, int offsetY, LinkTextData link, String actionTitle, int showType, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLinkMenu");
            }
            if ((mask & 16) != 0) {
                showType = 1;
            }
            superTextView2.showLinkMenu(offsetX, offsetY, link, actionTitle, showType);
        }
    }
}
