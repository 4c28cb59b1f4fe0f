/*
 * Runs a class's static initialization through Class.forName on its own loader, and logs instead
 * of throwing if the lookup fails.
 */
package reflect.util;

import javolution.context.LogContext;

public class ClassInitializer {

    public static void initializeClass(Class cls) {
        try {
            Class.forName(cls.getName(), true, cls.getClassLoader());
        } catch (ClassNotFoundException e) {
            LogContext.debug(e);
        }
    }
}
