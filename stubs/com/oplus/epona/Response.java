// Stand-in for the OS's system-call bridge (Epona): the answer of a call.
package com.oplus.epona;

public final class Response {
    private final boolean successful;
    private final String message;

    Response(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
}
