// Stand-in for the older vendor OS's nearby-share (Oshare) device: one device that files can be sent to.
package com.color.oshare;

public class ColorOshareDevice {
}
