package cloudconfig

/** The formula feature's cloud config: init() subscribes to its entries. */
interface IFormulaCloudConfig {
    fun init()
}
