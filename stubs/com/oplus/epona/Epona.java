// Stand-in for the OS's system-call bridge (Epona), which runs calls such as Context.startActivity
// with the system's rights. That bridge is a service of the device's OS and isn't rebuilt here: a
// call reaches no system service and answers unsuccessful.
package com.oplus.epona;

public final class Epona {
    private Epona() {
    }

    public static Call newCall(Request request) {
        return new Call(request);
    }
}
