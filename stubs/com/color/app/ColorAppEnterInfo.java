// Stand-in for the OS extension com.color.app.ColorAppEnterInfo: what entered and what launched it.
package com.color.app;

public class ColorAppEnterInfo {
    public String targetName;
    public String launchedFromPackage;
}
