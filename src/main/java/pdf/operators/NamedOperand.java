/*
 * Passes the fill flag to its FlagHolder parent and keeps a name that getName returns.
 */
package pdf.operators;

import app.flags.FlagHolder;

public class NamedOperand extends FlagHolder {

    private String name;

    public NamedOperand(boolean fill, String name) {
        super(fill);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
