/*
 * Static factory methods, each building a new concrete processor and returning it only as a
 * ProcessorStep, so callers see just the pipeline interface.
 */
package app.factory;

import processors.CorrectorImpl;
import processors.DetectorImpl;
import processors.EnhancerImpl;
import processors.ExtractorImpl;
import processors.RecognizerImpl;

import pipeline.ProcessorStep;

public final class ProcessorFactory {

    /**
     * No state is kept, so two calls always yield two separate objects.
     */
    public static ProcessorStep createDetector() {
        return new DetectorImpl();
    }

    public static ProcessorStep createRecognizer() {
        return new RecognizerImpl();
    }

    public static ProcessorStep createExtractor() {
        return new ExtractorImpl();
    }

    public static ProcessorStep createCorrector() {
        return new CorrectorImpl();
    }

    public static ProcessorStep createEnhancer() {
        return new EnhancerImpl();
    }

}
