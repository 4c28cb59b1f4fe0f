package com.oplus.scanner.other.bridge

internal object ExcelProcessorHolderProvider : Function0<EmptyBridgeActivity.ScreenshotHolder> {

    /**
     * Returns a new ScreenshotHolder on every call; callers never share one.
     */
    override fun invoke(): EmptyBridgeActivity.ScreenshotHolder {
        return EmptyBridgeActivity.ScreenshotHolder()
    }
}
