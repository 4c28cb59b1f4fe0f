/*
 * Passes a caller-built Intent straight through as the launch intent and wraps the returned code
 * and data, unchanged, in an ActivityResult.
 */
package activity.contract

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResult

class IntentActivityContract : ActivityContract<Intent, ActivityResult>() {

    override fun createIntent(context: Context, input: Intent) = input

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    companion object
}
