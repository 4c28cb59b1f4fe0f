package com.coloros.ocrscanner.repository.network.object;

import com.coloros.ocrscanner.repository.network.object.protocol.ObjectResult;
import com.coloros.ocrscanner.repository.network.oppo.OppoRequest;

/** Sends a common object detection request. */
public class DetObjectTask extends ObjectTask<ObjectResult> {
    public DetObjectTask(OppoRequest<ObjectResult> request) {
        super(request);
    }
}
