/*
 * Runs a two-step email binding flow in one activity by swapping fragments in the qg_main_content
 * container. showStep(1) shows BindEmailFragment. showStep(2) passes the email and code as
 * arguments to EmailBindChangeTwoFragment and shows it. Each fragment is created lazily once and
 * then reused. The activity is started for a result with request code 507.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.priretia.BindEmailFragment
import com.priretia.EmailBindChangeTwoFragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class EmailBindChangeActivity : BaseActivity() {

    /**
     * by lazy keeps one instance per activity, so going back to step 1 reuses the same fragment.
     */
    private val bindFragment: BindEmailFragment by lazy { BindEmailFragment() }

    private val changeCodeFragment: EmailBindChangeTwoFragment by lazy { EmailBindChangeTwoFragment() }

    private var currentFragment: Fragment? = null


    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, EmailBindChangeActivity::class.java)
            activity.startActivityForResult(intent, 507)
        }
    }

    private fun showFragment(fragment: Fragment) {
        Log.d("QGEmailChangeBindAct", fragment.javaClass.simpleName)
        currentFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.qg_main_content, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Back returns to the previous step; on the first step it closes the activity.
        if (supportFragmentManager.findFragmentById(R.id.qg_main_content) != null) transaction.addToBackStack(null)
        try {
            // commitAllowingStateLoss lets a step switch run even after onSaveInstanceState. The
            // cost is that the change may be lost if the activity is recreated. Other commit
            // failures are logged.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex ${e.message}")
        }
    }

    fun showStep(step: Int, email: String?, code: String?) {
        // A step other than 1 or 2 does nothing.
        when (step) {
            1 -> {
                showFragment(bindFragment)
            }
            2 -> {
                val data = Bundle()
                data.putString("email", email)
                data.putString("code", code)
                // The arguments are replaced on each call, so the step-2 fragment reads the latest
                // values under the keys "email" and "code", including null when a caller passes
                // null.
                changeCodeFragment.arguments = data
                showFragment(changeCodeFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // A recreated screen gets its steps back from the saved state.
        if (savedInstanceState == null) showStep(1, null, null)
    }
}
