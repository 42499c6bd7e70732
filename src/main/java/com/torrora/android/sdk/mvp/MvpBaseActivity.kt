package com.torrora.android.sdk.mvp

import com.torrora.android.sdk.base.BaseActivity

/** A screen with its presenter, created on first use. */
abstract class MvpBaseActivity<P> : BaseActivity() {
    protected val presenter: P by lazy { createPresenter() }

    abstract fun createPresenter(): P
}
