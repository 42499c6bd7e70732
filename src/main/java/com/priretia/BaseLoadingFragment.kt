/*
 * Base fragment that builds its view from a subclass layout and offers a shared loading dialog.
 * Android calls onCreateView, which inflates getLayoutId() and passes the root to bindViews. It
 * then calls onViewCreated, which calls setupViews, so setupViews can use the views found in
 * bindViews.
 */
package com.priretia

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

abstract class BaseLoadingFragment : BaseFragment() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun bindViews(view: View)

    abstract fun setupViews()

    fun showLoading(title: String? = null) {
        // Skips showing a second dialog while one is already visible.
        if (LoadingDialogHelper.isShowing(requireActivity())) {
            return
        }
        // requireActivity throws when the fragment is detached. runCatching turns that error, or
        // any failure to show the dialog, into a log line.
        kotlin.runCatching {
            LoadingDialogHelper.show(requireActivity(), title)
        }.onFailure {
            Log.e("BaseFragmentV2", "showLoading ${it.message}")
        }
    }

    fun dismissLoading() {
        kotlin.runCatching {
            LoadingDialogHelper.dismiss(requireActivity())
        }.onFailure {
            Log.e("BaseFragmentV2", "dismissLoading ${it.message}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        val rootView = inflater.inflate(getLayoutId(), container, false)
        bindViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
