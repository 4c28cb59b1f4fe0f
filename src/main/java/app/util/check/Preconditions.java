/*
 * Static guards that throw IllegalArgumentException, NullPointerException or IllegalStateException
 * when a check fails. The null and index checks return their argument so they can be used inline.
 */
package app.util.check;

public final class Preconditions {
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithObject(boolean expression, Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static <T> T checkNotNullWithMessage(T object, Object errorMessage) {
        if (object == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return object;
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static int checkNonNegative(int index) {
        // Zero passes, and only values below zero throw.
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        return index;
    }

    public static int checkNonNegativeWithMessage(int index, String errorMessage) {
        if (index < 0) {
            throw new IllegalArgumentException(errorMessage);
        }
        return index;
    }

    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
