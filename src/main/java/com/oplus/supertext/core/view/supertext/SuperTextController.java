/*
 * Declares the contract of a controller over recognised text. It takes OCR data, text blocks and a
 * transform matrix; answers queries on lines, text ranges and link positions; tracks selection and
 * touch points; and exposes switches for highlighting, copying, selection handles and read-only
 * use. Only the nested helpers carry code: they fill in arguments the caller left out, where the
 * mask bit with value 2^n marks the zero-based parameter n as omitted, and then call the instance.
 */
package com.oplus.supertext.core.view.supertext;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.oplus.rensalia.ocr.result.OCRResult;
import com.oplus.supertext.core.data.SuperTextData;
import com.oplus.supertext.core.data.ImageItem;
import com.oplus.supertext.core.data.LinkTextData;
import com.oplus.supertext.core.data.ParsedResult2;
import com.oplus.supertext.core.data.ResultBase;
import com.oplus.supertext.core.data.TextPointData;

import java.util.List;

import kotlin.Pair;

public interface SuperTextController {
    void applyMatrix(Matrix matrix);

    void applyScale(float scale, int line);

    void clearSelection();

    LinkTextData findLink(String text);

    Matrix getMatrix();

    void setMenuShown(boolean shown);

    int getLineCount();

    Pair<Integer, Integer> getLineBounds(int line);

    int getLineIndex();

    List<ResultBase> getLines();

    List<ParsedResult2> getImageResults();

    TextPointData getLayout();

    TextPointData getLayoutInfo();

    String getSelectedText();

    Pair<Integer, Integer> getSelectedRange(Context context, int index);

    int getSelectStart();

    String getSourceText();

    SuperTextData getSuperTextData();

    String getText();

    String getContentText();

    Pair<Integer, Integer> getTextRangeAt(Context context, int index);

    boolean isPointInText(PointF point);

    boolean isTextSelected();

    int touchText(PointF pointF, boolean updateSelect);

    boolean isHandlerShowing();

    boolean isTextToolShowing();

    void setClipRect(RectF rectF);

    boolean isInsideView(float x, float y);

    void setSelectIndex(int index);

    void resetState();

    void setHighlightEnabled(boolean enabled);

    void setTextSelectable(boolean enabled);

    void setSelectHandlerVisible(boolean visible);

    void resetSelection();

    void setDownPoint(PointF point);

    void setTouchPoint(PointF point);

    boolean updateSelectTextIndex(int y, int x, boolean searchingLink, boolean clearSelection, boolean theOtherSelectedId);

    boolean isLinkAt(int index);

    void setLinkMenuEnabled(boolean enabled);

    void setOcrData(OCRResult ocrResult, Matrix matrix);

    int getTouchedIndex(PointF point, boolean clearSelection);

    boolean isIndexSelected(int index);

    boolean isLineSelected(int line);

    void setTextBlocks(List<ImageItem> textBlocks);

    void setCopyEnabled(boolean enable);

    void setReadOnly(boolean readOnly);

    void setSelectRange(int start, int end);

    void setEnabled(boolean enabled);

    /**
     * Static bridges for callers that omit arguments. A non-null superCallMarker is rejected with
     * UnsupportedOperationException before anything is forwarded.
     */
    public static final class DefaultImpls {
        /**
         * Mask value 2 marks updateSelect, the second parameter, which then becomes false; with
         * mask 0 the passed value is kept.
         */
        public static int touchText$default(SuperTextController superTextController, PointF pointF, boolean updateSelect, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: touchText");
            }
            if ((mask & 2) != 0) {
                updateSelect = false;
            }
            return superTextController.touchText(pointF, updateSelect);
        }

        /**
         * Mask values 4, 8 and 16 mark searchingLink, clearSelection and theOtherSelectedId, whose
         * defaults are false, true and false. E.g. mask 12 calls updateSelectTextIndex(y, x,
         * false, true, theOtherSelectedId).
         */
        public static boolean updateSelectTextIndex$default(SuperTextController superTextController, int y, int x, boolean searchingLink, boolean clearSelection, boolean theOtherSelectedId, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateSelectTextIndex");
            }
            if ((mask & 4) != 0) {
                searchingLink = false;
            }
            // clearSelection is the only parameter here whose default is true.
            boolean clearSelectionOrDefault = (mask & 8) != 0 ? true : clearSelection;
            if ((mask & 16) != 0) {
                theOtherSelectedId = false;
            }
            return superTextController.updateSelectTextIndex(y, x, searchingLink, clearSelectionOrDefault, theOtherSelectedId);
        }
    }
}
