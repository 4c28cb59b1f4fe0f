/*
 * Document-scan main page that supplies its title and tips string resources to the shared
 * main-page fragment base and reports tracker event 16 each time the page resumes.
 */
package app.scan.ui

import com.oplus.docscanner.ui.document.mainpage.common.CommonDocumentMainPageFragment
import I4.StringResources
import pagestate.DocumentEventTracker

class DocumentScanMainPageFragment : CommonDocumentMainPageFragment() {
    override fun getTitleResId(): Int {
        return StringResources.title
    }

    override fun getTipsResId(): Int {
        return StringResources.tips
    }

    override fun onPageResumed() {
        DocumentEventTracker.track(16)
    }

    companion object
}
