/*
 * Backs up scanned documents, their image records and their image files into a backup folder, then
 * restores them, skipping documents that already exist unchanged. A caller runs onPrepareBackup to
 * queue items (strings to write or files to copy), then backupData writes each one through
 * caller-supplied descriptors. Restore mirrors this: onPrepareRestore parses the two JSON lists
 * and caches the documents to restore, then restoreData copies or decrypts their files and inserts
 * database rows. Source, queue, cache, key and IV live on the instance, so each prepare call must
 * precede its run call on the same object.
 */
package com.oplus.docscanner.ui.document.backup

import android.content.Context
import android.os.Environment
import androidx.annotation.Keep
import app.log.DocScannerLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.docscanner.common.utils.DocumentExportUtils
import com.oplus.docscanner.ui.document.entity.DocumentsEntity
import com.oplus.docscanner.ui.document.entity.ImagesEntity
import java.io.File
import java.io.FileDescriptor

@Keep
class SydeNiaBackupAndRestoreImpl {

    /**
     * One document to restore, its matching images, and a flat list of four paths per image (data,
     * raw, rectify, clarity) that innerRestore brings back before the database insert.
     */
    data class SydeNiaBean(
        val document: DocumentsEntity,
        val images: List<ImagesEntity>,
        val fileList: List<String>
    )

    companion object {
        private const val TAG = "SydeNiaBackupAndRestoreImpl"

        /**
         * On backup, the key and IV are written under this subfolder of the backup folder; on
         * restore they are read from tempDecryptPath instead.
         */
        private const val SECRET_FOLDER = "Encrypt"
        private const val AES_FILE = "aes.txt"
        private const val IV_FILE = "iv.txt"

        private const val BACKUP_FOLDER = "SydeNia"
        private const val DOCUMENTS_DB_FILE = "SydeNia.json"
        private const val IMAGES_DB_FILE = "Images.json"
        private const val IMAGES_FOLDER = "Images"
        private const val DOC_SRC_FILE_DIR = "src_files/"
        private const val DOC_EDIT_FILE_DIR = "edit_files/"
    }

    /**
     * <content,srcPath,outPath>
     */
    private var needBackupItems = ArrayList<Triple<String?, String?, String?>>()
    /**
     * Filled only by processRestoreData and cleared on each onPrepareRestore; restoreData restores
     * exactly these entries and nothing else.
     */
    private val restoreDataCache = ArrayList<SydeNiaBean>()
    /**
     * Set by both prepare calls. "BackupRestore" turns on key generation and file encryption or
     * decryption; backupData writes only for "BackupRestore" or "PhoneClone".
     */
    private var source: String? = null
    private var tempDecryptPath: String? = null
    /**
     * Generated in onPrepareBackup or read back in restoreData; innerBackup and innerRestore pass
     * it to the encryption helpers, so it must be set before they run.
     */
    private var aesKey: String? = null
    private var iv: String? = null

    /**
     * 备份扫描档案数据
     * @param updateProgress 回调备份进度-每备份完成一项回调值是1
     * @param getBackupFileDescriptor 获取backup目标文件的fd
     * @param registerListener 调用方通过该接口注册取消回调，在其中实现取消备份流程的逻辑
     * @return Pair<Int, String>备份结果响应码和响应日志
     */
    fun backupData(
        updateProgress: (Int) -> Unit,
        getBackupFileDescriptor: (outFilePath: String) -> FileDescriptor,
        registerListener: (listener: () -> Unit) -> Unit
    ): Pair<Int, String> {
        // If no prepare call has set one of the two known sources, nothing is written and code 0
        // is still returned.
        if (source != "BackupRestore" && source != "PhoneClone") return Pair(
            0,
            "nothing to backup"
        )

        // The registered listener only flips this flag, and the loop checks it between items, so
        // an item already being written finishes before cancellation takes effect.
        var isBackUpCancel = false
        registerListener {
            isBackUpCancel = true
        }
        for (backupItem in needBackupItems) {
            if (isBackUpCancel) return Pair(
                10001,
                "scan copy backup canceled"
            )
            try {
                innerBackup(backupItem, getBackupFileDescriptor)
                updateProgress(1)
            } catch (e: Throwable) {
                DocScannerLog.error(TAG, e.message)
                return Pair(
                    10002,
                    "scan copy backup failed"
                )
            }
        }
        return Pair(0, "scan copy backup success")
    }

    /**
     * 准备备份数据，获取要备份的总字节数和总项目，获取文件列表
     * @param context 系统上下文
     * @param source 数据来源
     */
    fun onPrepareBackup(context: Context, source: String): Triple<String, Long, Int> {
        // Clearing lets prepare be called again without duplicating items from an earlier run.
        needBackupItems.clear()
        this.source = source
        // Key and IV entries are queued first, so they are written before any encrypted file.
        if (source == "BackupRestore") {
            generateAndBackupSecret()
        }
        // 获取扫描档案的文档信息,输出json格式
        val list = DocumentExportUtils.getAllDocumentsJson(context)
        needBackupItems.add(
            Triple(
                list,
                null,
                BACKUP_FOLDER + File.separator + DOCUMENTS_DB_FILE
            )
        )
        val images = DocumentExportUtils.getAllImagesJson(context)
        needBackupItems.add(
            Triple(
                images,
                null,
                BACKUP_FOLDER + File.separator + IMAGES_DB_FILE
            )
        )
        getFilesData(context).run {
            needBackupItems.addAll(this)
        }

        // Missing entries are gathered here and removed after the loop, because removing from
        // needBackupItems inside forEach would throw ConcurrentModificationException.
        val missingItems = ArrayList<Triple<String?, String?, String?>>()
        var totalBytes = 0L
        needBackupItems.forEach {
            if (it.second == null) { // 字符串内容备份
                // String content adds its character count. A null string is left out of the total
                // but stays in the queue, where innerBackup skips it.
                totalBytes += (it.first?.length ?: return@forEach).toLong()
            } else {
                File(it.second.orEmpty()).also { file ->
                    if (file.exists() && file.isFile) {
                        totalBytes += file.length()
                    } else { // 不存在的源数据从备份列表移除
                        missingItems.add(it)
                    }
                }
            }
        }
        needBackupItems.removeAll(missingItems)
        // Example without key entries: JSON of 1200 and 800 characters, files of 5000 and 3000
        // bytes, and one missing file give totalBytes 10000 and an item count of 4.
        return Triple("1", totalBytes, needBackupItems.size)
    }

    /**
     * 准备恢复数据，读取json库，提前获取不存在的档案数据并建立缓存，返回不存在数据的数量
     * @param context 系统上下文
     * @param source 数据来源
     * @param tempDecryptPath 内部存储加密临时解密路径
     * @param getFileDescriptor 获取要读取的文件描述符
     */
    fun onPrepareRestore(
        context: Context,
        source: String,
        tempDecryptPath: String?,
        getFileDescriptor: (String) -> FileDescriptor
    ): Int {
        this.source = source
        restoreDataCache.clear()
        this.tempDecryptPath = tempDecryptPath

        // A null JSON string yields an empty list, so a missing documents file leads to nothing
        // being restored.
        val documents = BackupFileUtils.readContent(
            getFileDescriptor(BACKUP_FOLDER + File.separator + DOCUMENTS_DB_FILE)
        ).run {
            getDocumentsFromJson(this)
        }
        val images = BackupFileUtils.readContent(
            getFileDescriptor(BACKUP_FOLDER + File.separator + IMAGES_DB_FILE)
        ).run {
            getImagesFromJson(this)
        }
        processRestoreData(context, documents, images)
        // The count of documents that restoreData will try to restore.
        return restoreDataCache.size
    }

    /**
     * 开始恢复数据，写入文件并在必要时解密，然后将档案写入数据库
     * @param context 系统上下文
     * @param version 恢复版本
     * @param getFileDescriptor 获取要读取的文件描述符
     * @param registerCancel 注册是否取消
     * @param updateProgress 回调恢复进度-每恢复完成一个档案回调值是1
     */
    fun restoreData(
        context: Context,
        version: String,
        getFileDescriptor: (String, Boolean) -> FileDescriptor,
        registerCancel: (() -> Unit) -> Unit,
        updateProgress: (Int) -> Unit
    ): Pair<Int, String> {
        // Same cancel pattern as backupData: the flag is checked only between documents.
        var isBackUpCancel = false
        registerCancel {
            isBackUpCancel = true
        }
        // 恢复来源为BackupRestore时要解密
        if (source == "BackupRestore") {
            val decryptPath = tempDecryptPath
            // Without a decrypt path, restoreData returns 10002 before restoring any document.
            if (decryptPath.isNullOrEmpty()) return Pair(
                10002,
                "scan copy restore failed,decryptPath is null"
            )
            val aesFile = decryptPath + File.separator + AES_FILE
            val ivFile = decryptPath + File.separator + IV_FILE
            aesKey = BackupFileUtils.readContent(
                getFileDescriptor(aesFile, true)
            )
            iv = BackupFileUtils.readContent(
                getFileDescriptor(ivFile, true)
            )
        }
        for (restoreItem in restoreDataCache) {
            if (isBackUpCancel) return Pair(
                10001,
                "scan copy restore canceled"
            )
            try {
                // A failing document is logged and skipped, and the loop continues. The result is
                // still success, and progress is reported only for documents that completed.
                innerRestore(context, restoreItem, getFileDescriptor)
                updateProgress(1)
            } catch (e: Throwable) {
                DocScannerLog.error(TAG, e.message)
            }
        }
        return Pair(0, "scan copy restore success")
    }

    /**
     * 生成备份秘钥并加入待备份队列
     */
    private fun generateAndBackupSecret() {
        // Kept in the fields so that innerBackup encrypts files with the same key and IV that are
        // written to the key files.
        aesKey = AesUtils.generateRandomString(32)
        iv = AesUtils.generateRandomString(16)
        needBackupItems.add(
            Triple(
                aesKey,
                null,
                BACKUP_FOLDER + File.separator + SECRET_FOLDER + File.separator + AES_FILE
            )
        )
        needBackupItems.add(
            Triple(
                iv,
                null,
                BACKUP_FOLDER + File.separator + SECRET_FOLDER + File.separator + IV_FILE
            )
        )
    }

    /**
     * 处理恢复数据，筛选出不存在的数据并加入到缓存中，后续实际恢复严格按缓存执行
     * @param context 系统上下文
     * @param documents 从档案库读出的文档
     * @param images 从档案库读出的图片
     */
    private fun processRestoreData(
        context: Context,
        documents: List<DocumentsEntity>,
        images: List<ImagesEntity>
    ) {
        // Images are matched to each document by documentId in a nested scan.
        for (document in documents) {
            val documentId = document.id
            // 对应当前document的图片
            val filteredImages = arrayListOf<ImagesEntity>()
            for (image in images) {
                if (image.documentId == documentId) {
                    filteredImages.add(image)
                }
            }
            // 开始判断是历史档案还是新档案
            val existedDocument =
                DocumentExportUtils.getDocumentByCover(context, document.coverPath, document.pages)
            // A document not found locally is cached together with all its image paths.
            if (existedDocument == null) { // 本机没有这个档案，导入
                val temp = arrayListOf<String>()
                filteredImages.forEach {
                    temp.add(it.data)
                    temp.add(it.rawData)
                    temp.add(it.rectifyData)
                    temp.add(it.clarityData)
                }
                restoreDataCache.add(SydeNiaBean(document, filteredImages, temp))
                continue // 文档已处理完毕，进行下一文档
            } else {
                // 本机存在这个档案，但图片版本可能改动过，逐张比对
                val existedImages =
                    DocumentExportUtils.getImagesByDocumentId(context, existedDocument.id)
                // Only local images are checked. The document is cached once any local image has
                // no identical backed-up image; otherwise it is skipped, including when the local
                // copy has no images. Example: local A,B and backup A,B' leaves B unmatched, so
                // the document is cached.
                for (existedImage in existedImages) {
                    val exactlySameImage =
                        filteredImages.find { it -> isSame(it, existedImage) }
                    if (exactlySameImage == null) {
                        // 出现一张新老不一致的图片，整个document全部进缓存重新恢复
                        val temp = arrayListOf<String>()
                        filteredImages.forEach {
                            temp.add(it.data)
                            temp.add(it.rawData)
                            temp.add(it.rectifyData)
                            temp.add(it.clarityData)
                        }
                        restoreDataCache.add(SydeNiaBean(document, filteredImages, temp))
                        break // 这个档案已经处理完成，跳过比较其它图片
                    }
                }
                // 档案级比对完毕，开始处理下一个档案
                continue
            }
        }
    }

    /**
     * Nine content fields are compared; ids and documentId are not, so images from different
     * document rows can still match.
     */
    private fun isSame(v1: ImagesEntity, v2: ImagesEntity): Boolean =
        v2.clarityData == v1.clarityData &&
                v2.anchorData == v1.anchorData &&
                v2.rectifyData == v1.rectifyData &&
                v2.ocrText == v1.ocrText &&
                v2.modifyTag == v1.modifyTag &&
                v2.pageNum == v1.pageNum &&
                v2.rawData == v1.rawData &&
                v2.data == v1.data &&
                v2.ocrResult == v1.ocrResult

    /**
     * An item may carry string content, a source file, or both. Each part is written only when an
     * output path is present and is otherwise skipped silently.
     */
    private fun innerBackup(
        triple: Triple<String?, String?, String?>,
        getFileDescriptor: (String) -> FileDescriptor
    ) {
        val string = triple.first
        if (string != null) {
            val outPath = triple.third
            if (outPath != null) {
                getFileDescriptor(outPath).also { fd ->
                    BackupFileUtils.writeContent(
                        fd,
                        string
                    )
                }
            }
        }
        val srcPath = triple.second
        if (srcPath != null) {
            val outPath = triple.third
            if (outPath != null) {
                // For "BackupRestore", the file is encrypted with the key and IV generated in
                // onPrepareBackup; other sources copy its bytes unchanged.
                if (source == "BackupRestore") {
                    ImageEncryptionUtils.encryptFile(
                        File(srcPath), getFileDescriptor(outPath),
                        aesKey, iv
                    )
                } else {
                    BackupFileUtils.copyFile(File(srcPath), getFileDescriptor(outPath))
                }
            }
        }
    }

    /**
     * 获取外部存储Documents目录下src_files/与edit_files/中的文件，生成待备份项
     */
    private fun getFilesData(context: Context): ArrayList<Triple<String?, String?, String?>> {
        // Only regular files directly inside each folder are queued; subfolders are not searched.
        // A missing folder makes listFiles return null and adds nothing.
        val arrayList = ArrayList<Triple<String?, String?, String?>>()
        val externalSrcFilesDir = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            DOC_SRC_FILE_DIR
        )
        val externalEditFilesDir = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            DOC_EDIT_FILE_DIR
        )
        externalSrcFilesDir.listFiles()?.forEach {
            if (!it.isDirectory) {
                // The backup path mirrors the source subfolder under the Images folder, and
                // innerRestore rebuilds it from the local path.
                val outPath =
                    BACKUP_FOLDER + File.separator + IMAGES_FOLDER + File.separator + DOC_SRC_FILE_DIR + File.separator + it.name
                val uri = it.absolutePath
                arrayList.add(Triple(null, uri, outPath))
            }
        }
        externalEditFilesDir.listFiles()?.forEach {
            if (!it.isDirectory) {
                val outPath =
                    BACKUP_FOLDER + File.separator + IMAGES_FOLDER + File.separator + DOC_EDIT_FILE_DIR + File.separator + it.name
                val uri = it.absolutePath
                arrayList.add(Triple(null, uri, outPath))
            }
        }
        return arrayList
    }

    /**
     * 将备份的json解析为文档列表，解析失败时返回空列表
     * @param jsonStr document json string
     */
    private fun getDocumentsFromJson(jsonStr: String?): List<DocumentsEntity> {
        // Null input and parse errors both give an empty list, so restore continues with no
        // documents instead of throwing.
        jsonStr ?: return emptyList()
        return try {
            val listType = object : TypeToken<List<DocumentsEntity>>() {}.type
            val resultList =
                Gson().fromJson<List<DocumentsEntity>>(jsonStr, listType)
            resultList
        } catch (th: Throwable) {
            DocScannerLog.error(TAG, "getDocumentsFromJson:  error=${th.message}")
            emptyList()
        }
    }

    /**
     * 将备份的json解析为图片列表，解析失败时返回空列表
     * @param jsonStr image json string
     */
    private fun getImagesFromJson(jsonStr: String?): List<ImagesEntity> {
        jsonStr ?: return emptyList()
        return try {
            val listType = object : TypeToken<List<ImagesEntity>>() {}.type
            val resultList = Gson().fromJson<List<ImagesEntity>>(jsonStr, listType)
            resultList
        } catch (th: Throwable) {
            DocScannerLog.error(TAG, "getImagesFromJson:  error=${th.message}")
            emptyList()
        }
    }

    /**
     * 恢复单个档案缺失的文件（必要时解密），然后将档案写入数据库
     * @param context 系统context
     */
    private fun innerRestore(
        context: Context,
        restoreBean: SydeNiaBean,
        getFileDescriptor: (String, Boolean) -> FileDescriptor
    ) {
        // Unset image paths may appear as empty strings or the literal "null" and are skipped.
        for (path in restoreBean.fileList) {
            if (path.isNullOrEmpty() || path == "null") {
                continue
            }
            val file = File(path)
            val documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            // Paths come from the backup JSON; only files under the app's external Documents
            // folder are written.
            if (!isInsideDir(file, documentsDir)) {
                DocScannerLog.error(TAG, "innerRestore: skip path outside documents dir")
                continue
            }
            val basePath = documentsDir?.absolutePath.orEmpty()
            // The part of the path after the Documents folder is appended under the backup Images
            // folder, matching the layout getFilesData used when backing up.
            val relativePath = file.absolutePath.substring(basePath.length)
            val uriPath = BACKUP_FOLDER + File.separator + IMAGES_FOLDER + File.separator +
                    relativePath
            // Files that already exist are left as they are and not overwritten.
            if (!file.exists()) {
                if (source == "BackupRestore") {
                    // The backup descriptor is opened first, then parent folders and an empty
                    // target file are created, and decryption writes into that file.
                    val fd = getFileDescriptor(uriPath, false)
                    if (file.parentFile != null && !file.parentFile!!.exists()) {
                        file.parentFile?.mkdirs()
                    }
                    file.createNewFile()
                    ImageEncryptionUtils.decryptFile(
                        fd, file,
                        aesKey, iv
                    )
                } else {
                    val fd = getFileDescriptor(uriPath, false)
                    if (file.parentFile != null && !file.parentFile!!.exists()) {
                        file.parentFile?.mkdirs()
                    }
                    file.createNewFile()
                    BackupFileUtils.copyDescriptorToFile(fd, file)
                }
            }
        }
        // The database insert runs after the file loop, even when some paths were skipped.
        addToDatabase(context, restoreBean.document, restoreBean.images)
    }

    /**
     * Walks the canonical parents of the file up to the root and returns true only when dir is a
     * proper ancestor, so dir itself gives false. Canonical form resolves "..", so Documents/../x
     * resolves outside Documents and is rejected.
     */
    private fun isInsideDir(file: File, dir: File?): Boolean {
        dir ?: return false
        val base = dir.canonicalFile
        var current: File? = file.canonicalFile.parentFile
        while (current != null) {
            if (current == base) return true
            current = current.parentFile
        }
        return false
    }

    /**
     * 将缺失的扫描件信息加入到扫描档案库
     */
    private fun addToDatabase(
        context: Context,
        document: DocumentsEntity,
        images: List<ImagesEntity>
    ) {
        // Only the plain title is looked up. On a clash the document is inserted with "_1"
        // appended, so "Receipt" becomes "Receipt_1".
        val exist = DocumentExportUtils.getDocumentByTitle(context, document.title)
        val documentId =
            DocumentExportUtils.insertDocument(
                context,
                if (exist == null) document else document.copy(title = "${document.title}_1")
            )
        images.forEach { image ->
            val newImage = image.copy(documentId = documentId)
            DocumentExportUtils.insertImage(context, newImage)
        }
    }
}
