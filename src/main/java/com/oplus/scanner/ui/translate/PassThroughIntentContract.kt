/*
 * Launches an activity with the caller's Intent unchanged and ignores its result.
 */
package com.oplus.scanner.ui.translate

import android.content.Context
import android.content.Intent
import activity.contract.ActivityContract

class PassThroughIntentContract : ActivityContract<Intent, Unit>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    /**
     * The result code and data are dropped, because the output type is Unit.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) {}
}
