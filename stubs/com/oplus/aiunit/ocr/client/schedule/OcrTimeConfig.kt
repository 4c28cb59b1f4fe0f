// Stand-in for the AI unit OCR SDK's OcrTimeConfig, which the OCR schedule callback returns.
package com.oplus.aiunit.ocr.client.schedule

class OcrTimeConfig
