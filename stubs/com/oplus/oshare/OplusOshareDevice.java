// Stand-in for the newer vendor OS's nearby-share (Oshare) device: one device that files can be sent to.
package com.oplus.oshare;

public class OplusOshareDevice {
}
