// Stand-in for the OS extension com.oplus.app.OplusAppExitInfo: what left and what resumed after it.
package com.oplus.app;

public class OplusAppExitInfo {
    public String targetName;
    public String resumingPackageName;
    public String resumingActivityName;
}
