package app.scanner2;

/**
 * Tracking hook of the text-to-speech service (DI.serviceTts).
 */
public interface ServiceTtsModule {

    void endTtsPlay();
}
