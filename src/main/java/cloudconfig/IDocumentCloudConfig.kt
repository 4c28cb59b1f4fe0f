package cloudconfig

/** The document export cloud config: init() subscribes to its entries. */
interface IDocumentCloudConfig {
    fun init()
}
