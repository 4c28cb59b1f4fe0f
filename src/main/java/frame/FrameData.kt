package frame

/** One preview frame as NV21 bytes with its size, handed from the preview to a document page. */
class FrameData(val nv21: ByteArray?, val width: Int, val height: Int)
