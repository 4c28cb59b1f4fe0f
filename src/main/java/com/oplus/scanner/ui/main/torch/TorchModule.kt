/*
 * Wires a TorchManagerClient into the camera activity lifecycle. The client is created only on
 * devices that report FEATURE_CAMERA_FLASH; otherwise it stays null and every callback skips it.
 * onCreate must run first, because isFlashAvailable reads the lateinit activity. It then registers
 * the client for preview frames and a main-tab-changed broadcast. onCameraViewCreated inflates the
 * torch layout into the preview container and attaches the client, onPause turns the torch off,
 * and onDestroy undoes both registrations.
 */
package com.oplus.scanner.ui.main.torch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import broadcast.BroadcastHelper
import app.camera3.CameraActivityCallbacks
import app.camera3.CameraViewHolder
import com.oplus.scanner.common.core.mainpage.MainPageLayout
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.ui.main.MainLayoutResources

class TorchModule : CameraActivityCallbacks(), TorchManagerClient.TorchProvider {
    /**
     * Created on first access, which happens in onCreate after activity is set; the feature check
     * then runs once, and a null result is kept as well.
     */
    private val torchManagerClient by lazy {
        if (isFlashAvailable) TorchManagerClient(this) else null
    }
    private lateinit var activity: AppCompatActivity

    private val isFlashAvailable: Boolean
        get() {
            val boolean = activity.packageManager.hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH
            )
            AppLog.logDebug(TAG, "isFlashAvailable: $boolean")
            return boolean
        }

    override fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {
        this.activity = activity

        torchManagerClient?.registerPreviewObservable()
        registerMainPageChangeReceiver()
    }

    // 主页切换 tab 时通知手电筒客户端
    private val torchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            torchManagerClient?.onTorchBroadcast()
        }
    }

    private fun registerMainPageChangeReceiver() {
        BroadcastHelper.registerReceiver(
            "on_main_tab_changed",
            torchStateReceiver
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        torchManagerClient?.unregisterPreviewObservable()
        BroadcastHelper.unregisterReceiver(torchStateReceiver)
    }

    override fun onPause() {
        super.onPause()
        torchManagerClient?.turnOffTorchIfOn()
    }

    override fun onCameraViewCreated(cameraViewHolder: CameraViewHolder) {
        // inflate with a parent attaches the layout to previewContainer and returns that
        // container, so the client looks up its views across the whole container.
        val rootView = if (MainPageLayout.needsBottomPadding()) {
            LayoutInflater.from(activity).inflate(
                MainLayoutResources.main_page_torch_mode_turn_on_other_240512,
                cameraViewHolder.previewContainer
            )
        } else {
            LayoutInflater.from(activity)
                .inflate(MainLayoutResources.main_page_torch_mode_turn_on, cameraViewHolder.previewContainer)
        }
        torchManagerClient?.attachToMainView(rootView)
    }

    companion object {
        private const val TAG = "TorchModule"
    }
}
