// Stand-in for the AI unit SDK's support checker under the short name u3.d_2 that callers use
// (the device's AI service is not on this machine): a detector counts as supported and available
// when a stand-in here does its work (rensalia.callback.LocalDetectors; OCR runs on tesseract).
package u3;

import android.content.Context;
import android.os.Bundle;

import rensalia.callback.LocalDetectors;

public final class d_2 {
    public static final d_2 a = new d_2();

    private d_2() {
    }

    /** Whether the device has an AI service that some detector can use. */
    public boolean n(Context context) {
        return LocalDetectors.anyAvailable();
    }

    /** Support of the detector [name] for the query in [params]. */
    public Result b(Context context, String name, Bundle params) {
        boolean available = LocalDetectors.isAvailable(name);
        return new Result(available, available);
    }

    public static final class Result {
        private final boolean supported;
        private final boolean available;

        Result(boolean supported, boolean available) {
            this.supported = supported;
            this.available = available;
        }

        /** The detector is supported on this device. */
        public boolean f() {
            return supported;
        }

        /** The detector is ready to run. */
        public boolean d() {
            return available;
        }
    }
}
