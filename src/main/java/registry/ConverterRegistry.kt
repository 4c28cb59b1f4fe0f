package registry

import batch.BitmapBatchProcessor
import recognition.FormulaConverterProvider
import remote.query.StringQueryService

/**
 * Where the host application installs the converters that the document screens use: formula
 * recognition and the LaTeX to document conversion. Each is null until the host sets it, and the
 * screens then take their error path.
 */
object ConverterRegistry {
    @Volatile
    private var formulaConverterProvider: FormulaConverterProvider? = null

    @Volatile
    private var stringQueryService: StringQueryService? = null

    @JvmStatic
    fun setFormulaConverterProvider(provider: FormulaConverterProvider?) {
        formulaConverterProvider = provider
    }

    @JvmStatic
    fun getProvider(): FormulaConverterProvider? = formulaConverterProvider

    @JvmStatic
    fun getFormulaDetector(): FormulaConverterProvider? = formulaConverterProvider

    @JvmStatic
    fun setStringQueryService(service: StringQueryService?) {
        stringQueryService = service
    }

    @JvmStatic
    fun getQueryService(): StringQueryService? = stringQueryService

    @Volatile
    private var batchProcessor: BitmapBatchProcessor? = null

    @JvmStatic
    fun setBatchProcessor(processor: BitmapBatchProcessor?) {
        batchProcessor = processor
    }

    @JvmStatic
    fun getProcessor(): BitmapBatchProcessor? = batchProcessor
}
