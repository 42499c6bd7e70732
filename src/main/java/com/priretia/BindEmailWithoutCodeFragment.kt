/*
 * Shows an email-and-password bind form with no verification step and hands a filled-in submit to
 * the hosting activity when that activity implements EmailBindListener. onAttach captures the host
 * weakly, and onCreateView inflates the layout and wires submit and exit. Both clicks go through
 * that weak reference, so they do nothing if the host is not a listener or has been collected.
 */
package com.priretia

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class BindEmailWithoutCodeFragment : BaseFragment() {
    private var callback: WeakReference<EmailBindListener?>? = null

    private var emailHelper: BindInputHelper? = null
    private var rootView: View? = null

    fun setupViews(root: View) {
        emailHelper = BindInputHelper(requireActivity(), root)
        emailHelper?.setSubmitClickAction(WrappedClickListener { onSubmitClicked(it) })
        root.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onExitClicked(it) }
    }

    private fun onSubmitClicked(view: View) {
        val helper = emailHelper ?: return
        val email = helper.getAccount()
        // An empty account or password returns silently: no error is shown and the listener is not
        // called.
        if (TextUtils.isEmpty(email)) {
            return
        }
        val pwd = helper.getPassword()
        if (TextUtils.isEmpty(pwd)) {
            return
        }
        // No code is collected on this screen, so the code argument is always the constant shown,
        // together with the entered email and password.
        callback?.get()?.onBindEmail(email, "000000", pwd)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is EmailBindListener) {
            callback = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.hw_fragment_bindemail_without_code,
            container,
            false
        )
        setupViews(rootView!!)
        return rootView
    }

    private fun onExitClicked(view: View) {
        callback?.get()?.onExit()
    }
}
