package com.oplus.scanner.other.bridge

internal object ExcelProcessorHolderProvider : Function0<EmptyBridgeActivity.ExcelProcessorHolder> {

    /**
     * Returns a new ExcelProcessorHolder on every call; callers never share one.
     */
    override fun invoke(): EmptyBridgeActivity.ExcelProcessorHolder {
        return EmptyBridgeActivity.ExcelProcessorHolder()
    }
}
