package com.priretia

/** Checks of the login form fields. */
object InputValidator {
    private val email = Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")

    fun isEmailValid(value: String?) = value != null && email.matches(value)

    /** 6 to 20 characters. */
    fun isPasswordValid(value: String?) = value != null && value.length in 6..20
}
