// Stand-in for the native tracking engine's update record: a frame with the text found in it
// (device library not on this machine).
package com.oplus.imageengine.tracking

import ocr.wrap.OcrResultWrap

class TrackUpdate(val frame: FrameInfo, val ocrResult: OcrResultWrap, val extra: Any?)
