/*
 * Second screen of an email rebind flow: it takes the old email and first-step code from its
 * arguments, lets the user request a code for the new address, and submits all four values to
 * EmailRebindPresenter. BindInputHelper supplies the typed account and code to both button
 * handlers. The presenter callbacks close the loading dialog, drive the resend countdown, show
 * errors, or finish the host activity with an OK result.
 */
package com.priretia

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/**
 * 重新绑定邮箱流程的第二步，输入新邮箱和验证码
 *
 * 入参说明:
 * - "email": String，邮箱地址
 * - "code": String，第一步验证码
 */
class EmailBindChangeTwoFragment : BasePresenterFragment<EmailRebindPresenter.EmailRebindView, EmailRebindPresenter>(), EmailRebindPresenter.EmailRebindView {
    /**
     * Kept so presenter callbacks can start or reset the countdown; it stays null until initView
     * runs, and the callbacks then do nothing with it.
     */
    private var bindHelper: BindInputHelper? = null
    override fun getLayoutId(): Int = R.layout.qg_fragment_email_bind_change_two
    override fun createPresenter(): EmailRebindPresenter = EmailRebindPresenter(this)

    override fun initView(view: View) {
        val oldEmail = arguments?.getString("email")
        val code = arguments?.getString("code")
        val helper = BindInputHelper(activity, view)
        helper.setNextClickAction(WrappedClickListener { v -> onNextClick(helper, this@EmailBindChangeTwoFragment, v) })
        helper.setSubmitClickAction(WrappedClickListener { v -> onSubmitClick(helper, this@EmailBindChangeTwoFragment, oldEmail, code, v) })
        this.bindHelper = helper
        val exit = view.findViewById<ImageButton?>(R.id.ib_exit)
        exit?.setOnClickListener { v -> onExitClick(this@EmailBindChangeTwoFragment, v) }
    }

    private fun onNextClick(helper: BindInputHelper, fragment: EmailBindChangeTwoFragment, view: View) {
        val account = helper.getAccount()
        if (account.isEmpty()) return
        fragment.showLoading("")
        fragment.getPresenter().sendVerificationCode(account, 2)
    }

    private fun onSubmitClick(helper: BindInputHelper, fragment: EmailBindChangeTwoFragment, oldEmail: String?, code: String?, view: View) {
        val account = helper.getAccount()
        if (account.isEmpty()) return
        val verificationCode = helper.getVerifyCode()
        if (verificationCode.isEmpty()) return
        // Both values come from the fragment arguments. If either is missing, a toast is shown and
        // nothing is sent, so the !! below cannot meet null.
        if (TextUtils.isEmpty(oldEmail) || TextUtils.isEmpty(code)) {
            ToastUtil.show(fragment.requireActivity(), "params error")
            return
        }
        fragment.showLoading("")
        fragment.getPresenter().rebindEmail(oldEmail!!, code!!, account, verificationCode)
    }

    private fun onExitClick(fragment: EmailBindChangeTwoFragment, view: View) = fragment.requireActivity().finish()

    // presenter回调 -----------------------------------------------------

    override fun onRebindSuccess() {
        dismissLoading()
        val act = activity
        // Skipped when the fragment is detached. The cast requires the host to be a BaseActivity.
        if (act != null) (act as BaseActivity).finishWithOK()
    }

    override fun onRebindFailed(errorMessage: String?) { dismissLoading(); ToastUtil.show(activity, errorMessage) }

    /**
     * The resend countdown of 60 starts only after the presenter reports the code was sent. On
     * failure it is reset so the user can request again.
     */
    override fun onCodeSent(email: String, type: Int) { dismissLoading(); bindHelper?.startCountdown(60) }
    override fun onCodeFailed(email: String, type: Int, error: String) { dismissLoading(); bindHelper?.resetCountdown(); ToastUtil.show(activity, error) }

    fun onReset() { }
}
