// Stand-in for the OS's system-call bridge (Epona): one call. With no system service to run it,
// the answer is unsuccessful and names the call.
package com.oplus.epona;

public final class Call {
    private final Request request;

    Call(Request request) {
        this.request = request;
    }

    public Response execute() {
        return new Response(false, "no system service for " + request.getComponentName() + "#" + request.getActionName());
    }
}
