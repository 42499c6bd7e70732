/*
 * Screen for entering an invite code: it filters and length-checks the text as it is typed and
 * hands a non-empty code to the host's InviteCodeListener. The back key and the exit button both
 * go to the listener's onBackRequested. No request is made here; results appear only as toasts for
 * ActionEvents with the invite-code action, handled on the main thread.
 */
package com.priretia

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

// 填写邀请码Fragment界面
class InviteCodeFragment : BaseFragment() {
    /**
     * Set only in onAttach, and only when the host implements InviteCodeListener; held weakly, and
     * every use tolerates it being null or cleared.
     */
    private var listener: WeakReference<InviteCodeListener?>? = null
    private var codeInput: EditText? = null
    private var clearButton: ImageView? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InviteCodeListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.hw_fragment_invite_code, container, false)
        initViews(v)
        return v
    }

    /**
     * Returns true whether or not a listener is set.
     */
    override fun onBackPressed(): Boolean {
        listener?.get()?.onBackRequested()
        return true
    }

    private fun initViews(rootView: View) {
        val submitButton: TextView? = rootView.findViewById(R.id.tv_submit)
        codeInput = rootView.findViewById(R.id.et_code)
        clearButton = rootView.findViewById(R.id.iv_clear)
        rootView.findViewById<View>(R.id.ib_exit)?.setOnClickListener { v -> onExitClicked(v) }
        submitButton?.setOnClickListener { onSubmitClicked(it) }
        // Input passes CodeCharFilter first and is then capped at 50 characters.
        codeInput?.setFilters(
            arrayOf<InputFilter>(
                CodeCharFilter.create(),
                InputFilter.LengthFilter(50)
            )
        )
        clearButton?.setOnClickListener { onClearClicked(it) }
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear button shows for any non-empty text, and submit is enabled from 4
            // characters on: "ABC" leaves it disabled and "ABCD" enables it.
            override fun afterTextChanged(s: Editable?) {
                if ("" != s?.toString()) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.GONE
                }
                submitButton?.isEnabled = (s?.length ?: 0) >= 4
            }
        })
    }

    private fun onExitClicked(view: View) {
        onBackPressed()
    }

    private fun onSubmitClicked(view: View) {
        val code = codeInput?.text.toString()
        // Only emptiness is checked here; the 4-character minimum rests on the button state.
        if (TextUtils.isEmpty(code)) {
            return
        }
        listener?.get()?.onCodeSubmit(code)
    }

    private fun onClearClicked(view: View) {
        codeInput?.setText("")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionEvent?) {
        if (event == null) {
            return
        }
        // Every other action is ignored; success toasts the fixed success string and failure
        // toasts the event's message.
        if ("action.active_invite_code" == event.action) {
            if (event.isSuccess) {
                ToastUtil.show(requireActivity(), R.string.qg_str_success)
            } else {
                ToastUtil.show(requireActivity(), event.message)
            }
        }
    }
}
