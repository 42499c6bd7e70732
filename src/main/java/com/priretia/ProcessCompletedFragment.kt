/*
 * Shows a closing screen where the button and the back key both tell the SDK, through a user
 * holder with state code 1, that login has finished, and then close the host activity.
 */
package com.priretia

import android.util.Log
import android.view.View
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.R
import com.torrora.android.sdk.model.QGUserHolder

class ProcessCompletedFragment : BaseLoadingFragment() {

    override fun bindViews(view: View) {
        Log.d("GSRefundListFrag", "initView")
        view.findViewById<View?>(R.id.btn_start_game)?.setOnClickListener { startGame() }

    }

    /** Back starts the game as the button does, so the game hears the login. */
    override fun onBackPressed(): Boolean {
        startGame()
        return true
    }

    private fun startGame() {
        val quickGameUserHolder = QGUserHolder()
        // State code 1 is the only field set, and finish() follows the notice, so the activity
        // closes only after the SDK call returns.
        quickGameUserHolder.stateCode = 1
        QGSdk.getInstance().loginFinishNotifyGame(quickGameUserHolder)
        requireActivity().finish()
    }

    override fun setupViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.gs_refund_fragment_process_completed
    }
}
