package pdf.operators;

/** Colour state handed to OperatorBase, which keeps none of it. */
public class ColorState {
}
