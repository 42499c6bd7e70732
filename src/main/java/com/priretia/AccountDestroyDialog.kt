/*
 * Asks the user to confirm deleting their account and reports the choice to an
 * AccountDestroyListener. bindViews wires the yes and no buttons. A confirm either calls onConfirm
 * at once or, when the product config sets a positive delay, hides the fragment's root and opens a
 * second dialog. That dialog states the delay and forwards its own yes or no to the same listener.
 */
package com.priretia

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R

/** Restored by the system without a listener; its host sets [listener] again. */
class AccountDestroyDialog(var listener: AccountDestroyListener? = null) : BaseLoadingFragment() {

    override fun getLayoutId(): Int = R.layout.qg_fragment_trash_account

    /**
     * Set in bindViews from ll_root and null until then, so a confirm before binding hides
     * nothing.
     */
    private var rootView: View? = null


    override fun setupViews() {

    }

    private fun onConfirmClicked(view: View) {
        // A delay of zero or less skips the tip dialog. For example, a trashTime of 7 hides the
        // root and shows the tip with 7 formatted into it.
        if (InitDataManager.initData.productConfig.trashTime > 0) {
            rootView?.visibility = View.GONE
            showTimeTipDialog(requireActivity(), InitDataManager.initData.productConfig.trashTime)
        } else {
            listener?.onConfirm()
        }
    }

    /**
     *
     * @param trashTime 账号删除延时时间
     */
    private fun showTimeTipDialog(activity: Context, trashTime: Int) {
        val content = LayoutInflater.from(activity).inflate(R.layout.qg_fragment_trash_account, null)
        val tvContent = content.findViewById<TextView>(R.id.tv_content)
        val btnConfirm = content.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        val btnCancel = content.findViewById<Button>(R.id.hw_btn_destroy_account_no)

        tvContent?.let {
            it.text = String.format(getString(R.string.trash_time_tips), trashTime)
        }
        // setCancelable(false) stops back presses and outside taps from closing the tip, so it
        // ends only through one of its two buttons, each of which dismisses it before calling the
        // listener.
        val dialog = Dialog(activity, R.style.hw_activityDialog)
        dialog.setContentView(content)
        dialog.setCancelable(false)
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            listener?.onConfirm()
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
            listener?.onCancel()
        }
        dialog.show()
    }

    override fun bindViews(view: View) {
        rootView = view.findViewById<View>(R.id.ll_root)
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener { onConfirmClicked(it) }
        view.findViewById<Button>(R.id.hw_btn_destroy_account_no)?.setOnClickListener { onCancelClicked(it) }

    }

    private fun onCancelClicked(view: View) {
        listener?.onCancel()
    }

    override fun isDismissibleByBack(): Boolean {
        return false
    }

    interface AccountDestroyListener {
        fun onConfirm()

        fun onCancel()
    }
}
