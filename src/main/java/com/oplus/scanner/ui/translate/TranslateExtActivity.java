/*
 * Adds nothing of its own, so it behaves exactly as TranslateActivity.
 */
package com.oplus.scanner.ui.translate;

public final class TranslateExtActivity extends TranslateActivity {
}
