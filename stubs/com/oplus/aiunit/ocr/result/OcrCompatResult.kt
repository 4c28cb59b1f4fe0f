// Stand-in for the AI unit OCR SDK's OcrCompatResult, which the OCR schedule callback hands on.
package com.oplus.aiunit.ocr.result

class OcrCompatResult
