/*
 * Runs a send-and-submit form through EmailCodePresenter: send asks for a type 3 code, submit has
 * the code checked, and each presenter reply closes the loading dialog before it updates the form
 * or moves on. The helper is set in initView and read later by those replies.
 */
package com.priretia

import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity

/**
 * Step 1 of EmailBindChangeActivity: a code (type 3) goes to the bound email, the server checks
 * it, then step 2 gets the email and code.
 */
class BindEmailFragment : BasePresenterFragment<EmailCodePresenter.EmailCodeView, EmailCodePresenter>(),
    EmailCodePresenter.EmailCodeView {
    private var helper: BindInputHelper? = null

    override fun getLayoutId(): Int = R.layout.qg_fragment_email_bind_change_two

    override fun createPresenter() = EmailCodePresenter(this)

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_title)?.setText(R.string.qg_email_change_old)
        // Fields are found by fixed ids, and any that the layout lacks make the matching getter
        // return empty.
        val h = BindInputHelper(activity, view)
        helper = h
        // An empty field sends nothing.
        h.setNextClickAction {
            val email = h.getAccount()
            if (email.isNotEmpty()) { showLoading(""); getPresenter().sendVerificationCode(email, 3) }
        }
        h.setSubmitClickAction {
            val email = h.getAccount()
            val code = h.getVerifyCode()
            // Both fields must be filled. onCodeChecked reads them again for step 2, so an edit
            // made while the check runs changes what step 2 receives.
            if (email.isNotEmpty() && code.isNotEmpty()) { showLoading(""); getPresenter().checkMailCode(email, code) }
        }
        // Closes the whole host activity, not only this step.
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { requireActivity().finish() }
    }

    override fun onCodeChecked() {
        dismissLoading()
        val h = helper ?: return
        (activity as? EmailBindChangeActivity)?.showStep(2, h.getAccount(), h.getVerifyCode())
    }

    override fun showError(message: String?) { dismissLoading(); ToastUtil.show(activity, message) }

    /**
     * A sent code locks the send button for 60 seconds; a failed send unlocks it at once so the
     * user can retry.
     */
    override fun onCodeSent(email: String, type: Int) { dismissLoading(); helper?.startCountdown(60) }

    override fun onCodeFailed(email: String, type: Int, error: String) { dismissLoading(); helper?.resetCountdown(); ToastUtil.show(activity, error) }
}
