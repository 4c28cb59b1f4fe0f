/*
 * Holds a single package-visible enabled flag set by its constructor.
 */
package app.flags;

public class FlagHolder
{
    boolean enabled;

    public FlagHolder(boolean enabled){
        this.enabled = enabled;
    }
}
