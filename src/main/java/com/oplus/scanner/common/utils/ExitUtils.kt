package com.oplus.scanner.common.utils

import android.app.Activity

/**
 * True when the activity was opened for another app's document-scan request
 * ("is_request_doc_scan"), so leaving the document pages also leaves the activity.
 */
fun Activity.shouldFinishOnExit(): Boolean = intent?.getBooleanExtra("is_request_doc_scan", false) == true
