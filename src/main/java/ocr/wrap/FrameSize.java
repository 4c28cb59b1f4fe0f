package ocr.wrap;

/** Width and height of one camera frame as the engine receives it. */
public class FrameSize {
    public int width;
    public int height;
}
