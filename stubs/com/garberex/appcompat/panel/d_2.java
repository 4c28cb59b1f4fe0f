// Stand-in for the UI kit's bottom-sheet dialog fragment under its short name d_2.
package com.garberex.appcompat.panel;

public class d_2 extends COUIBottomSheetDialogFragment {
}
