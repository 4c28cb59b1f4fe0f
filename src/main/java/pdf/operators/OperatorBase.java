/*
 * Base operand type that forwards its fill flag to FlagHolder.
 */
package pdf.operators;

import app.flags.FlagHolder;

public class OperatorBase extends FlagHolder {

    public OperatorBase(boolean fill, ColorState colorState) {
        super(fill);
    }
}
