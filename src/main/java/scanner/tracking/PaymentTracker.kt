/*
 * Accepts LifecycleListener callbacks for errors, results, visibility changes and start, stop,
 * resume, pause, destroy and cancel, and ignores all of them through empty bodies.
 */
package scanner.tracking

import app.scanner2.LifecycleListener

class PaymentTracker : LifecycleListener {
    override fun onError(payType: String) {

    }

    override fun onResult(switchStatus: String) {

    }

    override fun onVisibilityChanged(payVisible: Boolean) {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onDestroy() {

    }

    override fun onCancel() {
    }
}
