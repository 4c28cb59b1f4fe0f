package com.oplus.scanner.ui.document.editpage;

/**
 * Entry activity for document edit.
 *
 * @see com.oplus.docscanner.ui.document.editpage.DocumentEditActivity
 */
public final class DocumentEditActivity
        extends com.oplus.docscanner.ui.document.editpage.DocumentEditActivity {}
