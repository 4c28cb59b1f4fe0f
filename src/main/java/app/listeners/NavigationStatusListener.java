package app.listeners;

/** The outcome of handing a navigation to the car: whether the engine answered, its code and message. */
public interface NavigationStatusListener {
    void onResult(boolean success, int code, String message);
}
