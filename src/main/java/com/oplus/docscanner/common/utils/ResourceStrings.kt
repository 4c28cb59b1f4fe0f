package com.oplus.docscanner.common.utils

import android.content.res.Resources

object ResourceStrings {

    /**
     * get invalid name hint
     *
     * @param type the kind of invalid name (1 to 4, anything else falls back to the generic hint)
     * @param resources resources
     * @return invalid name hint
     */
    @JvmStatic
    fun getInvalidNameHint(type: Int, resources: Resources): String {
        return when (type) {
            // The character list is passed as a format argument, so the hint shows exactly these
            // characters.
            1 -> resources.getString(
                ResIds.StringResources.name_invalid_characters,
                " \\ / * ? \" < > | ."
            )

            2 -> resources.getString(
                ResIds.StringResources.name_invalid
            )

            // Types 2 and anything outside 1 to 4 share the same generic hint.
            3 -> resources.getString(ResIds.StringResources.name_already_exists)
            4 -> resources.getString(ResIds.StringResources.name_too_long)
            else -> resources.getString(ResIds.StringResources.name_invalid)
        }
    }
}
