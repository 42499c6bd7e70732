/*
 * Consent prompt: accepting enables the DMA config through HWFirebaseManager and back disables it,
 * both finishing; the configure button opens DMAOptionUI2ConfigActivity and finishes this screen,
 * so the choice is made there.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.activity.OnBackPressedCallback

import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager

class DMAOptionUI2Activity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DMAOptionUI2Activity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2)

        setupViews()
    }

    private fun setupViews() {
        findViewById<Button?>(R.id.btn_1)?.setOnClickListener { onAcceptClick(it) }
        findViewById<Button?>(R.id.btn_2)?.setOnClickListener { onConfigClick(it) }
        // Back presses routed through BaseActivity.onBackPressed reach this callback only when
        // BackPressInterceptor declines them.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2Act", "Back button pressed")
                HWFirebaseManager.getInstance().setDMAConfig(false)
                finish()
            }
        })
    }



    private fun onAcceptClick(view: View) {
        Log.d("GSDMAUI2Act", "Accept")
        HWFirebaseManager.getInstance().setDMAConfig(true)
        finish()
    }

    private fun onConfigClick(view: View) {
        DMAOptionUI2ConfigActivity.start(this)
        // Finishing here means back from the config screen does not return to this prompt.
        finish()
    }

}
