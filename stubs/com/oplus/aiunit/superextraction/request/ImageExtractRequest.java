// Stand-in for the AI kit SDK's super-extraction request: the id of the request, how long it may
// take (ms), and the content uris of the page images to extract.
package com.oplus.aiunit.superextraction.request;

import java.util.ArrayList;
import java.util.List;

public class ImageExtractRequest {
    private String requestId = "";
    private int timeout;
    private List<String> uris = new ArrayList<>();

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }
}
