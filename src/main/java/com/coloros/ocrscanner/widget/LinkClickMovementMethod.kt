package com.coloros.ocrscanner.widget

import android.text.method.LinkMovementMethod

/** Lets the links in a statement text be tapped. */
class LinkClickMovementMethod : LinkMovementMethod()
