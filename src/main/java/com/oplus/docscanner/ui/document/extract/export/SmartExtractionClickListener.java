/*
 * Single callback that receives which SmartExtractionClickType action was chosen.
 */
package com.oplus.docscanner.ui.document.extract.export;

public interface SmartExtractionClickListener {
    void onClick(SmartExtractionClickType smartExtractionClickType);
}
