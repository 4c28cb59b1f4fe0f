package app.cloud.body

/**
 * Wraps plain text in the shared encryption envelope: buildBody uses the text unchanged, and a
 * null text becomes an empty plaintext.
 */
class TextCloudBody(private val text: String?) : CloudBody(ArrayList()) {
    override val publicKey: String
        get() = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHhmDXESW+ZmmrG8GFrVNMYTFwu0r4+gdcmxOS/0srveUi4EAwbweS5M0/S9dZTmskPteaIaO/k/vFl6jiB8MuFf5C7tuzNKP3qEJHf3bQn79fJPJHvTVDNKyIPx/DMA/FYQsz0XQiYnDygzuVFwyTjge6OgLANHfgcnpHxc5xwQIDAQAB"

    init {
        initBody()
    }

    override fun buildBody() {
        this.body = this.text ?: ""
    }
}
