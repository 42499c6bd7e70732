package com.priretia

/** An SDK-wide event on EventDispatcher, e.g. "action.logout" closes every SDK screen. */
class ActionEvent @JvmOverloads constructor(
    val action: String,
    val message: String? = null,
    val isSuccess: Boolean = false
)
