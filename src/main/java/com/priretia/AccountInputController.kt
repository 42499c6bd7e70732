/*
 * Binds an email field and a password field inside a parent view, keeping their hint text, alert,
 * clear and eye icons in step with what is typed, and offers a drop-down of saved email accounts.
 * The constructor looks up each view, attaches filters, text watchers and click handlers, then
 * loads accounts from EmailAccountStore, keeps only those InputValidator accepts, and pre-fills
 * the first one. The popup, the shared accounts list and the store are changed together when a row
 * is removed. Reading email or password runs validation, which repaints tips and borders and
 * yields an empty string on failure.
 */
package com.priretia

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import com.torrora.android.sdk.R

import java.lang.ref.WeakReference

class AccountInputController(activity: Activity, parentView: View) {
    /**
     * Popup and validation code reads the activity through this reference: showAccountPopup
     * returns early once it is cleared, and the validators fall back to fixed colours. The text
     * watchers use the constructor's activity directly.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var emailLayout: LinearLayout? = null
    private var emailEdit: EditText? = null
    private var emailClear: ImageView? = null
    private var emailAlert: ImageView? = null
    private var emailTips: TextView? = null
    private var passwordLayout: LinearLayout? = null
    private var passwordEdit: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlert: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null
    private var moreLayout: FrameLayout? = null
    private var emailMore: ImageView? = null
    /**
     * Saved emails that passed InputValidator, in store order. Both buildPopupView and
     * removeAccount work on this same list, and the popup height comes from its size.
     */
    private val accounts: MutableList<String> = ArrayList()
    /**
     * Null until the first showAccountPopup, which creates a new window each time. Dismissing it
     * does not set this back to null, so callers check isShowing.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Called after every password edit with whether the text has at least six characters. This is
     * separate from InputValidator.isPasswordValid, which only the password getter uses.
     */
    var listener: ValidityListener? = null

    init {
        activityRef = WeakReference(activity)
        emailLayout = parentView.findViewById(R.id.ll_email)
        emailEdit = parentView.findViewById(R.id.et_email)
        emailClear = parentView.findViewById(R.id.iv_email_clear)
        emailAlert = parentView.findViewById(R.id.iv_email_alert)
        emailTips = parentView.findViewById(R.id.tv_tips_email)
        passwordLayout = parentView.findViewById(R.id.ll_password)
        passwordEdit = parentView.findViewById(R.id.et_password)
        passwordTips = parentView.findViewById(R.id.tv_tips_password)
        passwordAlert = parentView.findViewById(R.id.iv_password_alert)
        passwordClear = parentView.findViewById(R.id.iv_password_clear)
        passwordEye = parentView.findViewById(R.id.iv_password_eye)
        moreLayout = parentView.findViewById(R.id.fl_email_more)
        emailMore = parentView.findViewById(R.id.iv_email_more)

        // Both fields share this listener, so moving focus into either one closes an open account
        // drop-down.
        val focusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            dismissOnFocus(view, hasFocus)
        }

        emailEdit?.onFocusChangeListener = focusChangeListener
        passwordEdit?.onFocusChangeListener = focusChangeListener

        // Filters run in array order, so input goes through CodeCharFilter first and is then cut
        // off at 50 characters.
        emailEdit?.filters = arrayOf(CodeCharFilter.create(),
            InputFilter.LengthFilter(50))

        emailEdit?.setOnClickListener {
            dismissPopupIfShowing(it)
        }

        emailClear?.setOnClickListener {
            clearEmail(it)
        }

        emailEdit?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Any edit clears the error look set by validateEmail: the alert is hidden and the tip
            // goes back to hint colour and text. An empty field then hides both the clear icon and
            // the tip.
            override fun afterTextChanged(s: Editable?) {
                emailAlert?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
                // A null s compares unequal to "" and so takes the non-empty branch.
                if ("" != s?.toString()) {
                    emailClear?.visibility = View.VISIBLE
                }else {
                    emailClear?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })


        // The password is capped at 20 characters, after the same CodeCharFilter pass.
        passwordEdit?.filters = arrayOf(
            CodeCharFilter.create(), InputFilter.LengthFilter(
                20)
        )

        passwordEdit?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // This mirrors the email watcher, but the eye toggle shows and hides together with the
            // clear icon.
            override fun afterTextChanged(s: Editable?) {
                passwordAlert?.visibility = View.GONE
                passwordTips?.visibility = View.VISIBLE
                passwordTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.text = activity.resources.getString(R.string.hw_inputBox_password_hint)
                if ("" != s?.toString()) {
                    passwordClear?.visibility = View.VISIBLE
                    passwordEye?.visibility = View.VISIBLE
                }else {
                    passwordClear?.visibility = View.GONE
                    passwordEye?.visibility = View.GONE
                    passwordTips?.visibility = View.GONE
                }

                // For example, "abcde" gives 5 and reports false, "abcdef" reports true, and a
                // null s counts as 0. clearPassword's setText also runs this code, so clearing
                // reports false.
                listener?.onValidityChanged((s?.length ?: 0) >= 6)
            }
        })
        passwordClear?.setOnClickListener {
            clearPassword(it)
        }

        passwordEye?.setOnClickListener {
            togglePasswordVisibility(it)
        }

        moreLayout?.setOnClickListener {
            toggleAccountPopup(it)
        }

        val accountList = EmailAccountStore.getInstance().accountList
        val userAccounts = accountList?.accounts
        // This hides the more button when the store has nothing. The zero branch below also covers
        // the case where the store has accounts but none of them pass validation.
        if (accountList == null || userAccounts == null || userAccounts.isEmpty()) {
            moreLayout?.visibility = View.GONE
        }

        // orEmpty lets the loop run safely when the store returned null.
        for (account in userAccounts.orEmpty()) {
            if (InputValidator.isEmailValid(account)) {
                accounts.add(account)
            }
        }

        // With one account there is nothing to choose, so it is filled in and the button stays
        // hidden. With two or more, the button is enabled and the first entry is filled in. Each
        // setText here also runs the email watcher.
        if (accounts.size == 1) {
            emailEdit?.setText(accounts.get(0))
            moreLayout?.visibility = View.GONE
        }else if(accounts.size != 0){
            moreLayout?.visibility = View.VISIBLE
            moreLayout?.setClickable(true)
            moreLayout?.setFocusable(true)
            emailClear?.visibility = View.GONE
            emailEdit?.setText(accounts.get(0))
        }else {
            moreLayout?.visibility = View.GONE
        }
    }

    /**
     * Does nothing if the activity is gone or the email field is missing. The height is the field
     * height times at most five rows: with a 120-pixel field and 8 accounts the popup is 600
     * pixels tall, and the remaining rows scroll.
     */
    private fun showAccountPopup() {
        val activity = activityRef?.get() ?: return
        val accountInput: EditText = emailEdit ?: return
        hideKeyboard(activity)
        val popView = buildPopupView(activity, accounts, accountInput)
        val width = emailLayout?.width ?: accountInput.width
        popupWindow = PopupWindow(popView, width, accountInput.height * accounts.size.coerceAtMost(5)).also {
            // INPUT_METHOD_NOT_NEEDED keeps the popup from interacting with the keyboard, which
            // hideKeyboard has just closed.
            it.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            it.showAsDropDown(accountInput)
        }
    }

    /**
     * Inflates one row per account. All rows share one LayoutParams that sets the field's width
     * and height, so five rows fill the popup height exactly. The column is wrapped in a
     * ScrollView so longer lists scroll.
     */
    private fun buildPopupView(activity: Activity, accounts: MutableList<String>, accountInput : EditText): View {

        val llLayout = LinearLayout(activity)
        llLayout.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams =
                    LinearLayout.LayoutParams(emailLayout?.width ?: accountInput.width,
                                    accountInput.height)
        for (account in accounts) {
            val itemView = activity.layoutInflater
                .inflate(R.layout.qg_view_login_item, null)
            val accountInfo = itemView
                .findViewById<TextView>(R.id.qg_txt_login_item)
            accountInfo.text = account
            accountInfo.setOnClickListener {
                selectAccount(activity, accountInput, accountInfo, it)
            }
            val deleteView = itemView
                .findViewById<ImageView>(R.id.qg_img_login_info_delete)
            deleteView.setOnClickListener {
                // The live accounts list is passed in, so removing a row changes the controller's
                // list as well.
                removeAccount(accountInfo, accountInput, itemView, llLayout, accounts, it)
            }
            llLayout.addView(itemView, layoutParams)
        }
        val llParameter = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llLayout.orientation = LinearLayout.VERTICAL
        llLayout.layoutParams = llParameter
        llLayout.setPadding(1, 1, 1, 1)
        llLayout.setBackgroundResource(R.drawable.qg_account_pop_bg)
        // SHOW_DIVIDER_MIDDLE draws dividers only between rows, not above the first row or below
        // the last.
        llLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        llLayout.dividerDrawable =
            activity.resources.getDrawable(R.drawable.qg_input_divider_s)
        llLayout.invalidate()

        val scrollView = ScrollView(activity)
        scrollView.addView(llLayout)

        return scrollView
    }

    /**
     * Uses the decor view's window token, so the keyboard closes no matter which field holds
     * focus.
     */
    private fun hideKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.applicationContext
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            activity.window.decorView.windowToken,
            0
        )
    }

    /**
     * Deletes the account from the popup, the store and the in-memory list. If the email field
     * holds exactly that text, the field is cleared. Removing the last row hides the more icon and
     * closes the popup. Otherwise the popup is resized: going from 6 to 5 accounts keeps five
     * rows, and going from 3 to 2 shrinks it to two rows.
     */
    private fun removeAccount(accountView : TextView, accountInput : EditText, itemView : View, llLayout : LinearLayout, accounts : MutableList<String>, view : View) {
        val accountStore = EmailAccountStore.getInstance()
        val account = accountView.text.toString()
        val loginInput = accountInput.text.toString()
        // The comparison is exact and case-sensitive.
        if (loginInput.equals(account)) {
            accountInput.setText("")
        }
        itemView.setVisibility(View.GONE)
        llLayout.removeView(itemView)
        accountStore.removeAccount(account)
        accounts.remove(account)

        if (llLayout.childCount == 0) {
            emailMore?.visibility =  View.GONE
            popupWindow?.dismiss()
            // The list is cleared so it cannot hold entries left over from an earlier popup.
            accounts.clear()
            return
        }

        llLayout.invalidate()

        popupWindow?.update(
            emailLayout?.width ?: accountInput.width,
            accountInput.height * accounts.size.coerceAtMost(5)
        )
    }

    /**
     * Closes the popup before filling the field. The tip is reset to hint colour and text only
     * when both the alert and tip views exist; setText then runs the email watcher, which sets the
     * tip and clear icon visibility.
     */
    private fun selectAccount(activity: Activity, accountInput : EditText, accountInfo : TextView, view : View) {
        popupWindow?.dismiss()

        if (emailAlert != null && emailTips != null) {
            emailAlert?.visibility = View.GONE
            emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
            emailTips?.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
        }
        accountInput.setText(accountInfo.text.toString())
    }

    private fun dismissPopupIfShowing(view: View) {
        popupWindow?.takeIf { it.isShowing }?.dismiss()
    }

    private fun toggleAccountPopup(view: View) {
        // A local copy lets the mutable property be smart-cast after the null check.
        val popupWindow = popupWindow
        if (popupWindow != null && popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            showAccountPopup()
        }
    }

    private fun dismissOnFocus(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            popupWindow?.takeIf { it.isShowing }?.dismiss()
        }
    }

    /**
     * InputValidator decides validity. On failure, the alert and tip are shown in alert colour,
     * with a separate message for empty and malformed input, and the border switches to the error
     * drawable. If the activity is gone, YELLOW is used for errors and WHITE for hints.
     */
    private fun validateEmail(): Boolean {
        // If emailEdit is absent, calling toString on the null text gives the string "null", and
        // that string is what gets validated.
        val email = emailEdit?.text.toString()
        val isValid = InputValidator.isEmailValid(email)

        val borderResId: Int
        if (!isValid) {
            emailAlert?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            emailTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.hw_error_email_empty)
            } else {
                emailTips?.setText(R.string.hw_error_email_invalid)
            }
            borderResId = R.drawable.hw_inputbox_bg_error
        } else {
            emailAlert?.visibility = View.GONE
            emailTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            emailTips?.text = activityRef?.get()?.resources?.getString(R.string.hw_inputBox_email_hint)
            borderResId = R.drawable.hw_inputbox_bg_normal
        }
        emailLayout?.setBackgroundResource(borderResId)

        return isValid
    }

    /**
     * Works like validateEmail but uses InputValidator.isPasswordValid, which is a separate rule
     * from the six-character check reported to the listener.
     */
    private fun validatePassword(): Boolean {
        val pwd = passwordEdit?.text.toString()
        val isValid = InputValidator.isPasswordValid(pwd)
        val borderResId: Int
        if (!isValid) {
            passwordAlert?.visibility = View.VISIBLE
            passwordTips?.visibility = View.VISIBLE
            passwordTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)
            if (TextUtils.isEmpty(pwd)) {
                passwordTips?.setText(R.string.hw_error_password_empty)
            } else {
                passwordTips?.setText(R.string.hw_error_password_invalid)
            }
            borderResId = R.drawable.hw_inputbox_bg_error
        } else {
            passwordAlert?.visibility = View.GONE
            passwordTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            passwordTips?.setText(R.string.hw_inputBox_password_hint)
            borderResId = R.drawable.hw_inputbox_bg_normal
        }
        passwordLayout?.setBackgroundResource(borderResId)

        return isValid
    }

    private fun clearEmail(view: View) {
        emailEdit?.setText("")
    }

    private fun clearPassword(view: View) {
        passwordEdit?.setText("")
    }

    private fun togglePasswordVisibility(view: View) {
        // Compares by identity with the shared instance. Any other transformation, including the
        // one the layout starts with, counts as hidden, so the first tap shows the password.
        val isShown = passwordEdit?.transformationMethod === HideReturnsTransformationMethod.getInstance()
        if (isShown) {
            hidePassword()
        } else {
            showPassword()
        }
    }

    fun dismissPopup() {
        popupWindow?.dismiss()
    }

    /**
     * Each read runs validatePassword, so it also repaints the tip, alert and border. It returns
     * an empty string when validation fails.
     */
    val password: String
        get() {
            val pwd = passwordEdit?.text.toString()
            return if (validatePassword()) pwd else ""
        }

    /**
     * Works the same way as password, but through validateEmail.
     */
    val email: String
        get() {
            val em = emailEdit?.text.toString()
            return if (validateEmail()) em else ""
        }

    fun hidePassword() {
        passwordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
        // Puts the caret back at the end of the text after the transformation is swapped.
        passwordEdit?.setSelection(passwordEdit?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    fun showPassword() {
        passwordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordEdit?.setSelection(passwordEdit?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * Implemented by the host and assigned to listener; it receives the six-character result from
     * the password watcher.
     */
    interface ValidityListener {
        fun onValidityChanged(valid: Boolean)
    }
}
