/*
 * Builds unit links by collecting the unit source code, value, index and flag, on top of the
 * fields of the sub-type builder. build turns them into an AiLinkData.
 */
package com.oplus.supertext.core.data

class UnitLinkBuilder : SubTypeLinkTextBuilder() {
    private var unitSrcCode: String = ""
    private var unitValue: String = ""
    /**
     * When the setters are not called, these defaults stay: empty strings, index -1 and flag true.
     */
    private var unitIndex: Int = -1
    private var unitFlag: Boolean = true

    /**
     * Takes start, end, linkType, text and subType from the parent builder.
     */
    public override fun build(): LinkTextData {
        return AiLinkData(start, end, linkType, text, subType, unitSrcCode, unitValue, unitIndex, unitFlag)
    }

    fun setUnitFlag(unitFlag: Boolean) {
        this.unitFlag = unitFlag
    }

    fun setUnitSrcCode(unitSrcCode: String) {
        this.unitSrcCode = unitSrcCode
    }

    fun setUnitIndex(unitIndex: Int) {
        this.unitIndex = unitIndex
    }

    fun setUnitValue(unitValue: String) {
        this.unitValue = unitValue
    }

}
