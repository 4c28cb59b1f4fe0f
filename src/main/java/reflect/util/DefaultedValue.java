/*
 * Holds a non-null default that is also the starting value. It also records the top-level class
 * that created it, or null if that class cannot be loaded.
 */
package reflect.util;

import javolution.context.LogContext;

public class DefaultedValue<T>{
    private final Class declaringClass;
    private final T defaultValue;
    private T value;

    public DefaultedValue(T defaultValue) {
        if (defaultValue == null) {
            throw new IllegalArgumentException("Default value cannot be null");
        }
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.declaringClass = findOwnerClass();
    }

    private static Class findOwnerClass() {
        try {
            // Frame 0 is this method, frame 1 is the constructor and frame 2 is the code that
            // called new. A nested name such as Outer$Inner is cut back to Outer before loading.
            String owningClassName = new Throwable().getStackTrace()[2].getClassName();
            int indexOfDollar = owningClassName.indexOf("$");
            String appendName = indexOfDollar >= 0 ? owningClassName.substring(0, indexOfDollar) : owningClassName;
            return Class.forName(appendName);
        } catch (Throwable t) {
            LogContext.debug(t);
        }
        return null;
    }

    public T getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
