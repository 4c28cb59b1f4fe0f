package previewlayout

/** The layout mode of a page that previews an image on a large screen. */
object PreviewLayoutModeDef {
    const val PREVIEW_TABLET = 3
}
