/*
 * Drives a page-repair editor: it loads the page as it looked with its saved repairs, tracks which
 * of three repair groups are checked, and produces the image for the current selection. Checked
 * groups are kept as the strings "1" to "3" in checkedList. They are joined in check order into a
 * group name such as "12", which together with the effect tag names a cached image in the
 * algorithm folder. getAlgorithmBitmap reads that cache first and calls the algorithm only on a
 * miss. Results reach observers through postValue on resultBitmap, resultFileName and
 * repairingState. initOriginBitmapData should run first, so that checkedList starts from the saved
 * tags rather than from an empty list.
 */
package com.oplus.scanner.ui.document.editpage.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditRepairToolData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class DocumentEditRepairViewModel : ViewModel() {

    companion object {
        private const val TAG = "DocumentEditRepairViewModel"

        /** The cloud repair each group number stands for. */
        private val REPAIR_URLS = mapOf(
            "1" to "/demoire/infer",
            "2" to "/deshadow/infer",
            "3" to "/deHandWriting/infer"
        )
    }

    private val documentEditAlgorithmManager by lazy {
        DocumentEditAlgorithmManager.getInstance()
    }

    /**
     * Read once, on first use, from the item selected at that moment; a later change of selection
     * does not update it.
     */
    private val editFileName by lazy {
        DocumentEditDataManager.getInstance().getSelectedItem()?.second?.documentInfo?.editFile?.name
    }

    /** 预处理tag （质量优化）*/
    private val effectTag by lazy {
        documentEditAlgorithmManager.getEffectTagFromFileName(editFileName)
    }

    /** 分组tag（局部修复）*/
    private val repairTagStr by lazy {
        documentEditAlgorithmManager.getRepairTagFromFileName(editFileName)
    }

    /**
     * Splits the tag string into one entry per character, so "13" becomes ["1", "3"].
     */
    private val repairTagList by lazy {
        ArrayList(repairTagStr.map { it.toString() })
    }

    private val currentFileData by lazy {
        val documentEditDataManager = DocumentEditDataManager.getInstance()
        documentEditDataManager.getSelectedItem()?.second
    }

    val originBitmap = MutableLiveData<Bitmap?>()

    val resultBitmap = MutableLiveData<Bitmap?>()

    val checkBoxStates = MutableLiveData<Triple<Boolean, Boolean, Boolean>?>()

    val checkedList = MutableLiveData<ArrayList<String>?>()

    val repairingState = MutableLiveData(false)

    val resultFileName = MutableLiveData<String?>()

    /**
     * Prefers the latest result, so a newly checked group is applied on top of what is already
     * shown.
     */
    private val displayBitmap get() = resultBitmap.value ?: originBitmap.value

    private suspend fun getLastOriginBitmap(data: DocumentEditFileData?): Bitmap? {
        // With effect tag 0 and no group tags the page was never altered, so the preprocessed file
        // is the starting image. Otherwise the image cached under the saved tags is used, and the
        // edit file is the fallback when that image cannot be decoded.
        val hasEffectOrRepair = effectTag != 0 || repairTagStr.isNotEmpty()
        val originBitmap = if (!hasEffectOrRepair) {
            val file = data?.documentInfo?.preProcessFile
            ImageUtils.decodeFile(file, false)
        } else {
            val groupName = repairTagStr
            val preFileName = data?.documentInfo?.preProcessFile?.name
            val groupFile = requestRepairFile(groupName, preFileName)
            ImageUtils.decodeFile(groupFile, false) ?: run {
                val editFile = data?.documentInfo?.editFile
                ImageUtils.decodeFile(editFile, false)
            }
        }
        return originBitmap
    }

    private fun initCheckBoxState() {
        // Seeds the state only once, so a repeated call keeps the user's changes.
        if (checkedList.value == null) {
            LogUtils2.logDebug(TAG, "initCurrentCheckBoxState, repairTagList:$repairTagList")
            // The three positions stand for groups "1", "2" and "3" in that order.
            val checkBoxState =
                Triple(repairTagList.contains("1"), repairTagList.contains("2"), repairTagList.contains("3"))
            checkBoxStates.value = checkBoxState
            val checkedList = arrayListOf<String>().apply { addAll(repairTagList) }
            this.checkedList.value = checkedList
        }
    }

    /**
     * postValue lets this run from the Default dispatcher. Clearing repairingState here ends every
     * path that shows a result.
     */
    private fun updateResult(bitmap: Bitmap?, fileName: String?) {
        resultBitmap.postValue(bitmap)
        resultFileName.postValue(fileName)
        repairingState.postValue(false)
    }

    private suspend fun requestAlgorithmBitmap(
        data: DocumentEditRepairToolData,
        editFileName: String,
        groupName: String
    ) {
        val srcBitmap = displayBitmap
        val maskUri = data.httpUri
        // An unchecked repair cannot be peeled off the shown image. The page is rebuilt from the
        // image cached under an empty group name, or from the preprocessed file, and each
        // remaining group is applied again.
        if (!data.isChecked) {
            LogUtils2.logDebug(TAG, "requestAlgorithmBitmap, remove")
            val baseFile = requestRepairFile("", editFileName) ?: currentFileData?.documentInfo?.preProcessFile
            var bitmap = ImageUtils.decodeFile(baseFile)
            var fileName: String? = editFileName
            var repairName = ""
            // 在未分组的图上依次重新叠加剩余的分组修复
            for (char in groupName.toCharArray()) {
                // A character with no entry gives an empty URI and is skipped, but it still
                // becomes part of repairName.
                val groupUri = REPAIR_URLS[char.toString()] ?: ""
                repairName += char
                LogUtils2.logDebug(TAG, "requestAlgorithmBitmap, repairName:$repairName")
                if (groupUri.isNotEmpty()) {
                    val groupResult = getGroupBitmap(
                        editFileName, bitmap, groupUri, effectTag, repairName
                    )
                    bitmap = groupResult.first
                    fileName = groupResult.second
                }
            }
            updateResult(bitmap, fileName)
            return
        }
        LogUtils2.logDebug(TAG, "requestAlgorithmBitmap, add")
        // Adding a group applies only that group's mask URI to the displayed image, and the result
        // is cached under the full group name.
        val result =
            getGroupBitmap(editFileName, srcBitmap, maskUri, effectTag, groupName)
        updateResult(result.first, result.second)
        // The menu click is reported only when a group is added, and a null result counts as a
        // failure.
        val actionTrackerResult =
            if (result.first == null) "FAIL_OTHER" else "SUCCESS"
        DI.document.clickDocProcessMenu(
            data.trackMenuType,
            actionTrackerResult
        )
    }

    /**
     * The repaired page for a group: taken from the algorithm folder when it was made before,
     * else asked of the cloud repair and stored there under the group's name.
     */
    private suspend fun getGroupBitmap(
        preFileName: String,
        bitmap: Bitmap?,
        repairUri: String,
        effectTag: Int,
        groupName: String?
    ): Pair<Bitmap?, String?> {
        // With no input image there is nothing to repair, so neither a bitmap nor a name is
        // returned.
        bitmap ?: return Pair(null, null)
        val fileName = documentEditAlgorithmManager.createFileName(effectTag, groupName, preFileName)
        ImageUtils.decodeFile(documentEditAlgorithmManager.getEditAlgorithmDocumentImage(fileName), false)?.let {
            return Pair(it, fileName)
        }
        // When the algorithm gives no image, nothing is saved, so the next request for this group
        // tries again.
        val result = documentEditAlgorithmManager.applyAlgorithm(bitmap, repairUri, null, 0, false, null, "")
            ?: return Pair(null, null)
        documentEditAlgorithmManager.saveEditAlgorithmDocumentImage(result, fileName)
        return Pair(result, fileName)
    }

    private suspend fun requestRepairFile(groupName: String, editFileName: String?): File? {
        // Only looks up the stored image for this name; no algorithm is run here.
        val fileName = documentEditAlgorithmManager.createFileName(effectTag, groupName, editFileName)
        return documentEditAlgorithmManager.getEditAlgorithmDocumentImage(fileName)
    }

    private fun getGroupNameFromCheckBox(data: DocumentEditRepairToolData): String {
        // A tool without a check box leaves the selection untouched and yields an empty name.
        if (data.checkBox == null) {
            return ""
        }
        val checkedList = checkedList.value ?: arrayListOf()
        // Check order shapes the name: checking 3 and then 1 gives "31", which names a different
        // cached file than "13".
        if (data.isChecked) checkedList.add(data.orderNum) else checkedList.remove(data.orderNum)
        val repairGroupName = checkedList.joinToString(separator = "") { it }
        // The same list instance is changed and then set again so that observers are notified;
        // setValue must run on the main thread.
        this.checkedList.value = checkedList
        LogUtils2.logDebug(TAG, "getGroupNameFromCheckBox,  groupName=$repairGroupName")
        return repairGroupName
    }

    suspend fun initOriginBitmapData() {
        initCheckBoxState()
        // Decoding runs off the main thread, and the result is handed back with postValue.
        withContext(Dispatchers.Default) {
            originBitmap.postValue(getLastOriginBitmap(currentFileData))
        }
    }

    fun isChangeChecked(): Boolean {
        // List equality depends on order, so ["3", "1"] counts as changed against saved tags "13".
        val isChange = checkedList.value != repairTagList
        LogUtils2.logDebug(TAG, "isChangeChecked, $isChange")
        return isChange
    }

    fun setCheckBoxStates(states: Triple<Boolean, Boolean, Boolean>) {
        this.checkBoxStates.postValue(states)
    }

    fun getAlgorithmBitmap(toolData: DocumentEditRepairToolData) {
        try {
            repairingState.postValue(true)
            val repairGroupName = getGroupNameFromCheckBox(toolData)
            LogUtils2.logDebug(TAG, "getAlgorithmBitmap, repairGroupName:$repairGroupName")
            // Without a preprocessed file there is nothing to build on, so the busy flag is
            // cleared and no work is started.
            val preFileName = currentFileData?.documentInfo?.preProcessFile?.name ?: run {
                repairingState.postValue(false)
                return
            }
            viewModelScope.launch(Dispatchers.Default) {
                val groupFile = requestRepairFile(repairGroupName, preFileName)
                val cacheBitmap = ImageUtils.decodeFile(groupFile, false)
                // With no effect and no groups left the page is back to its start, so the cached
                // empty-name file or the preprocessed file is shown as it is.
                if (effectTag == 0 && repairGroupName.isEmpty()) {//优化已被清除，原图返回
                    LogUtils2.logDebug(TAG, "getAlgorithmBitmap, 1.get local bitmap if empty.over")
                    val resultFile = groupFile ?: currentFileData?.documentInfo?.preProcessFile
                    val resultBitmap = ImageUtils.decodeFile(resultFile, false)
                    updateResult(resultBitmap, resultFile?.name)
                } else if (cacheBitmap == null) {//获取修复图（进行中/多次获取图片为空）
                    requestAlgorithmBitmap(toolData, preFileName, repairGroupName)
                    LogUtils2.logDebug(TAG, "getAlgorithmBitmap, 3.get group algorithm .over")
                } else {//未修复前首次获取缓存
                    LogUtils2.logDebug(TAG, "getAlgorithmBitmap, 2.get local bitmap .over")
                    updateResult(cacheBitmap, groupFile?.name)
                }
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "getAlgorithmBitmap, e:${e.message}")
            updateResult(null, null)
        }
    }
}
