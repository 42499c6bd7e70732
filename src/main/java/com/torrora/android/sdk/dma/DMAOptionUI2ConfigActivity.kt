/*
 * Detailed DMA consent screen with Categories and Services tabs, each an OptionListFragment over a
 * fixed one-item list. The option buttons write 0 or 1 into the companion's currentOption and
 * refresh every list; accept passes currentOption == 1 to HWFirebaseManager.setDMAConfig, and back
 * passes false. currentOption is shared by all instances and reloaded from AgreementStore in each
 * onCreate; tab clicks swap colors and call showFragment.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.priretia.AccountApi
import com.priretia.AccountManager
import com.priretia.AgreementStore

class DMAOptionUI2ConfigActivity : BaseActivity() {
    private var categoriesView: TextView? = null

    private var servicesView: TextView? = null

    private var servicesFragment: OptionListFragment? = null

    private var categoriesFragment: OptionListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2_config)
        // Loaded with 1 as the fallback argument; this overwrites any value left in the companion
        // by an earlier instance.
        currentOption = AgreementStore.getInt(this, "SDK_DMA_OPTION", "firebase", 1)
        setupViews()
        AccountApi.init()
    }

    /**
     * currentOption is 1 for the Firebase choice (btn_2) and 0 for the other choice (btn_1);
     * accept enables DMA only when it is 1.
     */
    companion object {

        // 接受时为1则启用DMA配置
        var currentOption: Int = 1

        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, DMAOptionUI2ConfigActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun setupViews() {
        findViewById<TextView?>(R.id.tv_privacy)?.setOnClickListener { onPrivacyClick(it) }
        findViewById<TextView?>(R.id.tv_agreement)?.setOnClickListener { onAgreementClick(it) }

        // 初始化Categories数据源
        val categoriesData = arrayListOf(
            DataItem(1, "Measurement", "These technologies are used to measure performance on both product and marketing, to provide a better service", "1. Firebase")
        )
        // 初始化Services数据源
        val servicesData = arrayListOf(
            DataItem(1, "Firebase", "Measurement")
        )

        // Each fragment gets its list through arguments, so it can rebuild the list after
        // recreation.
        categoriesFragment = OptionListFragment.newInstance(categoriesData)
        servicesFragment = OptionListFragment.newInstance(servicesData)

        categoriesView = findViewById(R.id.tv_catagories)
        servicesView = findViewById(R.id.tv_services)

        // Categories starts selected: the active tab uses sdk_dma_option_title and the inactive
        // one hw_white, as in the tab click handlers.
        categoriesView?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesView?.setTextColor(resources.getColor(R.color.hw_white))

        categoriesView?.setOnClickListener { onCategoriesTabClick(it) }
        servicesView?.setOnClickListener { onServicesTabClick(it) }

        // 查找带有id为btn_1的按钮并添加点击事件
        val btn1 = findViewById<Button?>(R.id.btn_1)
        btn1?.setOnClickListener {
            selectOtherOption(it)
        }

        // 查找带有id为btn_2的按钮并添加点击事件
        val btn2 = findViewById<Button?>(R.id.btn_2)
        btn2?.setOnClickListener {
            selectFirebaseOption(it)
        }

        // 查找带有id为btn_3的按钮并添加点击事件
        val btn3 = findViewById<Button?>(R.id.btn_3)
        btn3?.setOnClickListener {
            onAcceptClick(it)
        }

        // 默认显示分类选项页面
        categoriesFragment?.let { showFragment(it) }
        // Disables DMA regardless of currentOption; reached through BaseActivity only when
        // BackPressInterceptor declines.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2ConfigAct", "Back button pressed")
                HWFirebaseManager.getInstance().setDMAConfig(false)
                finish()
            }
        })
    }


    private fun onPrivacyClick(view: View) {
        // Values starting with "http" (https included) open as a URL; anything else goes to
        // openContent, as in onAgreementClick.
        val isHttp = AccountManager.policyUrl.startsWith("http")
        val url = AccountManager.policyUrl
        if (isHttp) {
            HWWebViewActivity.openUrl(this, "", url)
        } else {
            HWWebViewActivity.openContent(this, "", url)
        }
    }

    private fun onAgreementClick(view: View) {
        val isHttp = AccountManager.serviceAgreementUrl.startsWith("http")
        val url = AccountManager.serviceAgreementUrl
        if (isHttp) {
            HWWebViewActivity.openUrl(this, "", url)
        } else {
            HWWebViewActivity.openContent(this, "", url)
        }
    }

    private fun onAcceptClick(view: View) {
        Log.d("GSDMAUI2ConfigAct", "Accept")
        // Example: after btn_1 currentOption is 0, so this passes false; after btn_2, or with no
        // button pressed and a stored 1, it passes true.
        HWFirebaseManager.getInstance().setDMAConfig(currentOption == 1)
        finish()
    }

    private fun onCategoriesTabClick(view: View) {
        categoriesView?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesView?.setTextColor(resources.getColor(R.color.hw_white))
        categoriesFragment?.let { showFragment(it) }
    }

    private fun onServicesTabClick(view: View) {
        servicesView?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        categoriesView?.setTextColor(resources.getColor(R.color.hw_white))
        servicesFragment?.let { showFragment(it) }
    }

    private fun showFragment(fragment: OptionListFragment) {
        // Hiding every attached fragment first keeps only one tab visible in fragment_container.
        val transaction = supportFragmentManager.beginTransaction()
        // 隐藏所有已添加的fragment
        supportFragmentManager.fragments.forEach { f -> transaction.hide(f) }
        // 如果fragment未添加到FragmentManager中，则添加它
        if (!fragment.isAdded) {
            // Added on first selection and shown later, so each fragment and its adapter are
            // created once.
            transaction.add(R.id.fragment_container, fragment)
        } else {
            // 显示fragment
            transaction.show(fragment)
        }
        transaction.commit()
        // commit is asynchronous, so on the first add the fragment has no adapter yet and refresh
        // does nothing; the new view binds its data when created.
        fragment.refresh()
    }

    private fun selectOtherOption(view: View) {
        // Every attached OptionListFragment is refreshed, hidden ones too, so both tabs redraw
        // after the option changes.
        currentOption = 0
        val fragments = supportFragmentManager.fragments
        fragments.forEach { fragment ->
            if (fragment is OptionListFragment) {
                // 刷新每个fragment
                fragment.refresh()
            }
        }
    }

    private fun selectFirebaseOption(view: View) {
        // Same as selectOtherOption but picks 1, the value onAcceptClick treats as enabling DMA.
        currentOption = 1
        val fragments = supportFragmentManager.fragments
        fragments.forEach { fragment ->
            if (fragment is OptionListFragment) {
                // 刷新每个fragment
                fragment.refresh()
            }
        }
    }

}
