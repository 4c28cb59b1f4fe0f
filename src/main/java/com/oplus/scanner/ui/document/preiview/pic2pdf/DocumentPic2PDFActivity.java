package com.oplus.scanner.ui.document.preiview.pic2pdf;

/**
 * Entry activity for document pic to pdf preview.
 *
 * @see com.oplus.docscanner.ui.document.preiview.pic2pdf.DocumentPic2PDFActivity
 */
public final class DocumentPic2PDFActivity
        extends com.oplus.docscanner.ui.document.preiview.pic2pdf.DocumentPic2PDFActivity {}
