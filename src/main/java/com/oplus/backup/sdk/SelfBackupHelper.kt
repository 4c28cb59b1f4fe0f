/*
 * Runs a backup or restore plugin in-process against one local folder. backup and restore build a
 * BREngineConfig for that folder, wrap the plugin in a LocalPluginHandler, and call onCreate,
 * onPrepare, onBackup or onRestore, then onDestroy, all on the caller's thread. File requests that
 * the plugin sends through the handler are queued on a shared cached thread pool. There
 * sendMsgMock opens a descriptor or lists a directory, then answers by calling the same plugin's
 * onReveiveMsg with an intent of the same action. Progress and error reports are dropped.
 */
package com.oplus.backup.sdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.oplus.backup.sdk.common.bean.FileWrapper
import com.oplus.backup.sdk.common.bean.FileWrapperList
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.common.utils.BRLog
import com.oplus.backup.sdk.common.utils.GsonUtil
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.AbstractPlugin
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SelfBackupHelper {
    const val TAG = "SelfBackupHelper"

    /**
     * Routes a plugin's requests back to that same plugin, so the plugin both sends the requests
     * and receives the replies.
     */
    class LocalPluginHandler(val plugin: AbstractPlugin) : BRPluginHandler {
        override fun sendMsg(intent: Intent?, isSync: Boolean) {
            intent ?: return

            // 异步处理
            val action = intent.action
            // Only the two file actions pass; anything else throws on the caller's thread before
            // work is queued, since sendMsgMock would otherwise answer it with nothing.
            when (action) {
                "list_files", "get_file_descriptor" -> {
                }

                else -> {
                    // 防止其他action传入
                    throw IllegalArgumentException("SelfBackup Scene. Action:$action not support. Check use other ways.")
                }
            }
            // Even when isSync is true, the work runs on a pool thread and sendMsg returns at
            // once; isSync is only passed on to the reply call.
            executors.execute {
                sendMsgMock(intent, isSync)
            }
        }

        fun sendMsgMock(intent: Intent?, isSync: Boolean) {
            intent ?: return

            val action = intent.action
            val retIntent = Intent()
            when (action) {
                "get_file_descriptor" -> {
                    val path = intent.getStringExtra("file_path")
                    // A null or empty path still gets a reply, carrying a null descriptor, and
                    // handling stops here.
                    if (path.isNullOrEmpty()) {
                        BRLog.w(TAG, "getFD, path is null or empty")
                        retIntent.action = action
                        retIntent.putExtra("file_descriptor", null as ParcelFileDescriptor?)
                        retIntent.putExtra("file_path", path)
                        plugin.onReveiveMsg(retIntent, isSync)
                        return
                    }

                    // 默认 MODE_READ_WRITE | MODE_CREATE
                    val extra = intent.getIntExtra("file_flag", 939524096)
                    val file = File(path)
                    // 父文件夹不存在的话，创建
                    if (!file.exists()) {
                        // The result of mkdirs is not checked; any failure only shows up when the
                        // file is opened.
                        file.parentFile?.mkdirs()
                    }
                    val fd = try {
                        ParcelFileDescriptor.open(file, extra)
                    } catch (e: FileNotFoundException) {
                        // The plugin gets a reply with no descriptor for this request.
                        BRLog.w(TAG, "getFD, open failed $file ${e.message}")
                        null
                    }
                    retIntent.action = action
                    // fd may be null; this code never closes it, so closing it falls to the plugin
                    // that receives it.
                    retIntent.putExtra("file_descriptor", fd)
                    retIntent.putExtra("file_path", path)
                    plugin.onReveiveMsg(retIntent, isSync)
                }

                "list_files" -> {
                    val path = intent.getStringExtra("list_file_path")
                    val startIndex = intent.getIntExtra("list_file_start_index", 0)
                    // Same early reply as for descriptors, but with an empty string where the JSON
                    // listing would go.
                    if (path.isNullOrEmpty()) {
                        BRLog.w(TAG, "listFiles, path is null or empty")
                        retIntent.action = action
                        retIntent.putExtra("list_file_path", path)
                        retIntent.putExtra("list_file_start_index", startIndex)
                        retIntent.putExtra("list_files_result", "")
                        plugin.onReveiveMsg(retIntent, isSync)
                        return
                    }

                    val dir = File(path)
                    val list = arrayListOf<FileWrapper>()
                    // 不过滤隐藏文件等
                    val files = dir.listFiles()
                    var count = 0
                    // listFiles gives null when path is not a readable directory; then nothing is
                    // added and the reply reports zero entries.
                    files?.forEach {
                        when {
                            it.isDirectory -> {
                                count++
                                // 4 为文件夹
                                list.add(FileWrapper(4, it.absolutePath, it.length()))
                            }

                            it.isFile -> {
                                count++
                                // 8 为文件
                                list.add(FileWrapper(8, it.absolutePath, it.length()))
                            }

                            else -> {
                                // Entries that are neither a file nor a directory, such as a
                                // broken symbolic link, are left out of both list and count.
                                BRLog.w(TAG, "listFile, unknown file type:${it.absolutePath}")
                            }
                        }
                    }

                    // All entries go in one page: fromIndex is 0, and endIndex and totalCount both
                    // equal count, so 3 files and 2 folders give 0, 5, 5; startIndex is only
                    // echoed back.
                    val fileWrapperList = FileWrapperList(list, 0, count, count)
                    retIntent.action = action
                    retIntent.putExtra("list_file_path", path)
                    retIntent.putExtra("list_file_start_index", startIndex)
                    retIntent.putExtra("list_files_result", GsonUtil.toJson(fileWrapperList))
                    plugin.onReveiveMsg(retIntent, isSync)
                }
            }
        }

        override fun updateProgress(progress: Bundle?) = Unit
        override fun error(error: Bundle?) = Unit
    }

    /**
     * One pool serves every handler and is created on first use; it makes threads as needed,
     * reuses idle ones and is not shut down here.
     */
    private val executors: ExecutorService by lazy { Executors.newCachedThreadPool() }

    /**
     * backupPath serves as both the backup root and the cache folder. Because file requests finish
     * on pool threads, replies may arrive after onBackup or even onDestroy has returned.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun backup(context: Context, backupPath: String, plugin: BackupPlugin) {
        val handler = LocalPluginHandler(plugin)
        val config = BREngineConfig().apply {
            backupRootPath = backupPath
            cacheAppDataFolder = backupPath
            source = "SelfBackupRestore"
            // 0 为备份
            brType = 0
            bundle.putStringArrayList("features", arrayListOf("support_list_file"))
        }
        plugin.onCreate(context, handler, config)
        plugin.onPrepare(Bundle())
        plugin.onBackup(Bundle())
        plugin.onDestroy(Bundle())
    }

    /**
     * Same sequence as backup, but it sets restoreRootPath and calls onRestore.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun restore(context: Context, backupPath: String, plugin: RestorePlugin) {
        val handler = LocalPluginHandler(plugin)
        val config = BREngineConfig().apply {
            restoreRootPath = backupPath
            cacheAppDataFolder = backupPath
            source = "SelfBackupRestore"
            // 1 为恢复
            brType = 1
            bundle.putStringArrayList("features", arrayListOf("support_list_file"))
        }
        plugin.onCreate(context, handler, config)
        plugin.onPrepare(Bundle())
        plugin.onRestore(Bundle())
        plugin.onDestroy(Bundle())
    }
}
