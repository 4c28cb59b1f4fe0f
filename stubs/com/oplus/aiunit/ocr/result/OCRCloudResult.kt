// Stand-in for the AI unit OCR SDK's OCRCloudResult, which the OCR schedule callback hands on.
package com.oplus.aiunit.ocr.result

class OCRCloudResult
