package app.latex

/**
 * The OCR gateway's API that OcrClient builds through Retrofit. No caller in this tree names a
 * call of it, so it declares none.
 */
interface LatexConverter
