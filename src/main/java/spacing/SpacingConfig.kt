package spacing

/**
 * Table sizes and colours of rendered markdown (pixels and colour ints).
 */
class SpacingConfig private constructor(builder: Builder) {
    val tableCellPadding = builder.tableCellPadding
    val tableCellPaddingTop = builder.tableCellPaddingTop
    val tableCellPaddingBottom = builder.tableCellPaddingBottom
    val tableBorderWidth = builder.tableBorderWidth
    val tableCornerRadius = builder.tableCornerRadius
    val tableBorderColor = builder.tableBorderColor
    val tableDividerWidth = builder.tableDividerWidth
    val tableHeaderBorderWidth = builder.tableHeaderBorderWidth
    val tableHeaderBackgroundColor = builder.tableHeaderBackgroundColor
    val tableMarginStart = builder.tableMarginStart
    val tableOuterBorderWidth = builder.tableOuterBorderWidth
    val tableOddRowColor = builder.tableOddRowColor
    val tableEvenRowColor = builder.tableEvenRowColor
    val tableMarginBottom = builder.tableMarginBottom

    class Builder {
        internal var tableCellPadding = 0
        internal var tableCellPaddingTop = 0
        internal var tableCellPaddingBottom = 0
        internal var tableBorderWidth = 0
        internal var tableCornerRadius = 0
        internal var tableBorderColor = 0
        internal var tableDividerWidth = 0
        internal var tableHeaderBorderWidth = 0
        internal var tableHeaderBackgroundColor = 0
        internal var tableMarginStart = 0
        internal var tableOuterBorderWidth = 0
        internal var tableOddRowColor = 0
        internal var tableEvenRowColor = 0
        internal var tableMarginBottom = 0

        fun tableCellPadding(value: Int) = apply { tableCellPadding = value }
        fun tableCellPaddingTop(value: Int) = apply { tableCellPaddingTop = value }
        fun tableCellPaddingBottom(value: Int) = apply { tableCellPaddingBottom = value }
        fun tableBorderWidth(value: Int) = apply { tableBorderWidth = value }
        fun tableCornerRadius(value: Int) = apply { tableCornerRadius = value }
        fun tableBorderColor(value: Int) = apply { tableBorderColor = value }
        fun tableDividerWidth(value: Int) = apply { tableDividerWidth = value }
        fun tableHeaderBorderWidth(value: Int) = apply { tableHeaderBorderWidth = value }
        fun tableHeaderBackgroundColor(value: Int) = apply { tableHeaderBackgroundColor = value }
        fun tableMarginStart(value: Int) = apply { tableMarginStart = value }
        fun tableOuterBorderWidth(value: Int) = apply { tableOuterBorderWidth = value }
        fun tableOddRowColor(value: Int) = apply { tableOddRowColor = value }
        fun tableEvenRowColor(value: Int) = apply { tableEvenRowColor = value }
        fun tableMarginBottom(value: Int) = apply { tableMarginBottom = value }

        fun build() = SpacingConfig(this)
    }
}
