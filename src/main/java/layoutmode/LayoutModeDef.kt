package layoutmode

/** The layout modes a dialog or page takes: phone, tablet, and the editor's own. */
object LayoutModeDef {
    const val NORMAL = 0
    const val NORMAL_TABLET = 1
    const val EDIT = 2
}
