// Stand-in for the OS extension com.color.app.ColorAppExitInfo: what left and what resumed after it.
package com.color.app;

public class ColorAppExitInfo {
    public String targetName;
    public String resumingPackageName;
    public String resumingActivityName;
}
