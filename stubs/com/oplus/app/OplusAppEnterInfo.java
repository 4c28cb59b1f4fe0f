// Stand-in for the OS extension com.oplus.app.OplusAppEnterInfo: what entered and what launched it.
package com.oplus.app;

public class OplusAppEnterInfo {
    public String targetName;
    public String launchedFromPackage;
}
