// Stand-in for the AI unit OCR SDK's OcrScheduleResult, which the OCR schedule callback hands on.
package com.oplus.aiunit.ocr.result

class OcrScheduleResult
