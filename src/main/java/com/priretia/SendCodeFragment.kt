/*
 * Shows a screen that asks for an account and requests a verification code for it.
 * SendCodePresenter owns the input views and reports through EnableListener whether the submit
 * button may be used. ButtonEnabler applies that state to the button. Sending passes the account
 * and 4 to the AuthFlowListener, which is held weakly and set only if the host implements it. Exit
 * and back both call onBack.
 */
package com.priretia

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class SendCodeFragment : BaseFragment() {
    private var listener: WeakReference<AuthFlowListener>? = null
    private var presenter: SendCodePresenter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AuthFlowListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        val tvSubmit = view.findViewById<TextView>(R.id.tv_submit)
        presenter = SendCodePresenter(view, requireActivity())
        // Leaves the enabling of the submit button to the presenter's rules.
        presenter?.setEnableListener(ButtonEnabler(tvSubmit))

        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onExitClick(it) }
        tvSubmit?.setOnClickListener { onSendClick(it) }
    }

    private fun onExitClick(v: View) {
        listener?.get()?.onBack()
    }

    private fun onSendClick(v: View) {
        // This is non-null here, because bindViews sets the presenter before it attaches this
        // click handler.
        val presenter = this.presenter!!
        val account = presenter.getAccount()
        // An empty account sends nothing.
        if ("" == account) return
        listener?.get()?.onSendCode(account,4)
    }

    override fun onBackPressed(): Boolean {
        listener?.get()?.onBack()
        return true
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    /**
     * Null-tolerant, so a layout without tv_submit simply ignores state changes.
     */
    private class ButtonEnabler(private val button: TextView?) : SendCodePresenter.EnableListener {
        override fun onEnabledChanged(enabled: Boolean) {
            button?.isEnabled = enabled
        }
    }
}
