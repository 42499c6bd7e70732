package com.priretia

import android.view.View

/**
 * A loading fragment with a presenter made once by [createPresenter]. initView gets the inflated
 * view, then loadData runs once the view is created.
 */
abstract class BasePresenterFragment<V, P : Any> : BaseLoadingFragment() {
    private var mPresenter: P? = null

    abstract fun createPresenter(): P

    abstract fun initView(view: View)

    open fun loadData() {}

    fun getPresenter(): P = mPresenter ?: createPresenter().also { mPresenter = it }

    override fun bindViews(view: View) = initView(view)

    override fun setupViews() = loadData()
}
