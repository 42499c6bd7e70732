/*
 * Shows a tips screen inside a RefundRePayActivity with two actions: Exit, and also the back
 * press, go through onExitClick, which calls AccountManager.onExit and then finishes the host
 * activity, while Start Pay asks that activity to show fragment 2. The buttons are wired in
 * onCreateView, so they only respond once the gs_refund_fragment_ban_tips layout has been
 * inflated.
 */
package com.priretia

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import com.torrora.android.sdk.refund.RefundRePayActivity

class BanTipsFragment : BaseFragment() {

    /**
     * The safe calls skip any id the layout lacks, so inflation still succeeds but that action
     * simply cannot be triggered.
     */
    private fun bindButtons(layout: View) {
        layout.findViewById<View>(R.id.btn_exit)?.setOnClickListener { onExitClick(this, it) }
        layout.findViewById<View>(R.id.btn_start_pay)?.setOnClickListener { onStartPayClick(this, it) }
    }

    override fun canDismiss(): Boolean {
        return true
    }

    /** Back leaves as the Exit button does, so the game hears the cancel. */
    override fun onBackPressed(): Boolean {
        // requireView throws IllegalStateException if back arrives before onCreateView or after
        // the view has been destroyed.
        onExitClick(this, requireView())
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Log.d("GSBanTipsFrag", "onCreateView")
        val view = inflater.inflate(R.layout.gs_refund_fragment_ban_tips, container, false)
        bindButtons(view)
        return view
    }

    companion object {

        /**
         * The cast requires the host to be a RefundRePayActivity; any other host makes this click
         * throw ClassCastException.
         */
        private fun onStartPayClick(fragment: BanTipsFragment, view: View) {
            (fragment.requireActivity() as RefundRePayActivity).showFragment(2)
        }

        private fun onExitClick(fragment: BanTipsFragment, view: View) {
            AccountManager.onExit()
            fragment.requireActivity().finish()
        }
    }
}
