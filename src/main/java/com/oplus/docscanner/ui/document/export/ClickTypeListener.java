/*
 * Single callback that receives which ClickType action was chosen.
 */
package com.oplus.docscanner.ui.document.export;

public interface ClickTypeListener {
    void onClick(ClickType clickType);
}
