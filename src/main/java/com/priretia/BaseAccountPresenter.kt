package com.priretia

/** Base of the account presenters: the view their requests answer. */
open class BaseAccountPresenter<V>(private val view: V) {
    fun getView(): V? = view
}
