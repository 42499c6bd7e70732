/*
 * Holds the host as a LoginHostCallback between attach and detach, and shows and hides the shared
 * loading dialog for subclasses.
 */
package com.priretia

import android.content.Context
import android.util.Log

/**
 * Base of the login screens: the host activity is their one callback.
 */
abstract class AuthBaseFragment : BaseFragment() {
    protected var mActivityCallback: LoginHostCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement LoginHostCallback leaves this null, so callers must
        // handle null.
        mActivityCallback = context as? LoginHostCallback
    }

    override fun onDetach() {
        mActivityCallback = null
        super.onDetach()
    }

    fun getHostCallback(): LoginHostCallback? = mActivityCallback

    fun showLoading(title: String?) {
        // requireActivity throws once the fragment is detached; the failure is logged instead of
        // crashing.
        runCatching { LoadingDialogHelper.show(requireActivity(), title) }.onFailure { Log.e("GSAuthFrag", "showLoading ${it.message}") }
    }

    fun dismissLoading() {
        activity?.let { LoadingDialogHelper.dismiss(it) }
    }
}
