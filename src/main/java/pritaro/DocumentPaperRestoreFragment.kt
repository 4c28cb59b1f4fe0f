/*
 * Sets up the common document main page for the paper-restore mode. It supplies the title and tip
 * strings, records event 32 each time the page resumes, and adds the extra pair
 * "is_document_pager_restore" = true. When document detection finishes, the document's edit file
 * and info are submitted to the restore task manager singleton; the detection data itself is not
 * used.
 */
package pritaro

import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager
import com.oplus.docscanner.ui.document.mainpage.common.CommonDocumentMainPageFragment
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import pagestate.DocumentEventTracker
import docres.StringResources

public class DocumentPaperRestoreFragment : CommonDocumentMainPageFragment() {
    override fun onDetectDocumentFinished(
        detectDocumentData: DetectDocumentData,
        documentInfo: DocumentInfo
    ) {
        // 提交文档恢复任务
        DocumentPaperRestoreTaskManager.getInstance()
            .submitRestore(documentInfo.editFile, documentInfo)
    }

    override fun getModeNameResId(): Int = StringResources.paperRestoreTitle

    override fun getTipsResId(): Int {
        return StringResources.paperRestoreTips
    }

    override fun getSubTipsResId(): Int {
        return StringResources.paperRestoreSubTips
    }

    override fun onPageResumed() {
        DocumentEventTracker.trackEvent(32)
    }

    override val extraPair: Pair<String?, Boolean?>
        get() {
            return Pair<String?, Boolean?>("is_document_pager_restore", true)
        }

    companion object
}
