package detect

/** Told when the picture that the document camera took has changed. */
interface DetectTempCallback {
    fun onChanged()
}
