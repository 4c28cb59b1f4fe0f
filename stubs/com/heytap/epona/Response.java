// Stand-in for the system-call SDK Epona's response to a call; the default one reports a failure.
package com.heytap.epona;

public class Response {
    public static Response defaultErrorResponse() {
        return new Response();
    }
}
