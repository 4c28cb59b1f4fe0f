package com.coloros.ocrscanner.translator;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coloros.ocrscanner.R;
import com.coloros.ocrservice.OcrResult;

/**
 * Two rows: the recognised text and its translation. The texts come from an OCR result (its
 * regions joined line by line) or, after an edit, from the edited text and its new translation.
 */
public class TranslateResultAdapter extends BaseAdapter {
    private final Context context;
    private String ocrText = "";
    private String translatedText = "";

    public TranslateResultAdapter(Context context) {
        this.context = context;
    }

    public void setTexts(String ocr, String translated) {
        ocrText = ocr == null ? "" : ocr;
        translatedText = translated == null ? "" : translated;
        notifyDataSetChanged();
    }

    /** Joins the non-empty regions' texts and translations with newlines; null shows nothing. */
    public void setOcrResult(OcrResult result) {
        StringBuilder origin = new StringBuilder();
        StringBuilder translation = new StringBuilder();
        if (result != null && result.regions != null) {
            for (OcrResult.OcrRegion region : result.regions) {
                append(origin, region.content);
                append(translation, region.translatedContent);
            }
        }
        setTexts(origin.toString(), translation.toString());
    }

    public void updateTranslation(String ocr, String translated) {
        setTexts(ocr, translated);
    }

    /** The recognised (or edited) text that the translation is of. */
    public String getOcrResult() {
        return ocrText;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    private static void append(StringBuilder builder, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public String getItem(int position) {
        return position == 0 ? ocrText : translatedText;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(position == 0
                ? R.string.translate_result_source : R.string.compare_translate_result);
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position));
        return view;
    }
}
