/*
 * Tests the first consent screen and its detailed config screen by clicking their buttons. Each
 * test checks the analytics-storage consent handed to FirebaseAnalytics and the choice saved under
 * "firebase" in the SDK_DMA_OPTION preferences. setUp initialises the Firebase manager before each
 * test. tearDown clears the consent map, the preferences, the config activity's static
 * currentOption and the init data, because all of them outlive a single test.
 */
package com.torrora.android.sdk.dma

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.priretia.AgreementStore
import com.priretia.DataManager
import com.qk.unity.idle
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.torrora.android.sdk.http.bean.InitData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DmaConsentTest {
    /**
     * Read on each access, so it always returns the application Robolectric set up for the current
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = HWFirebaseManager.getInstance().init(app)

    @After
    fun tearDown() {
        FirebaseAnalytics.getInstance(app).consent.clear()
        // commit is synchronous, so the preferences are empty before the next test starts.
        app.getSharedPreferences("SDK_DMA_OPTION", Context.MODE_PRIVATE).edit().clear().commit()
        DMAOptionUI2ConfigActivity.currentOption = 1
        DataManager.initData = InitData()
    }

    /**
     * Returns null while no analytics-storage consent has been set.
     */
    private fun consent() = FirebaseAnalytics.getInstance(app).consent[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE]

    /**
     * -1 means no choice has been saved.
     */
    private fun stored() = AgreementStore.getInt(app, "SDK_DMA_OPTION", "firebase", -1)

    @Test
    fun firstScreenAcceptGrantsBackDeniesAndConfigHandsOver() {
        var a = Robolectric.buildActivity(DMAOptionUI2Activity::class.java).setup().get()
        // btn_1 grants consent and closes the screen.
        a.findViewById<Button>(R.id.btn_1).performClick()
        assertEquals(ConsentStatus.GRANTED, consent())
        assertTrue(a.isFinishing)
        a = Robolectric.buildActivity(DMAOptionUI2Activity::class.java).setup().get()
        // Back denies consent and also saves 0.
        a.onBackPressed()
        assertEquals(ConsentStatus.DENIED, consent())
        assertEquals(0, stored())
        a = Robolectric.buildActivity(DMAOptionUI2Activity::class.java).setup().get()
        // btn_2 hands over to the config screen instead of deciding.
        a.findViewById<Button>(R.id.btn_2).performClick()
        assertEquals(DMAOptionUI2ConfigActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun configScreenPreselectsSwitchesTabsAndApplies() {
        // A saved 0 makes the config screen start with its first row unchecked.
        AgreementStore.save(app, "SDK_DMA_OPTION", "firebase", 0)
        val c = Robolectric.buildActivity(DMAOptionUI2ConfigActivity::class.java).setup().get()
        /** The visible list's first row, as its adapter draws it. */
        fun row() = c.supportFragmentManager.fragments.single { !it.isHidden }.requireView().findViewById<ListView>(R.id.lv_option)
            .let { it.adapter.getView(0, null, it) }
        // Each read builds a new row from the adapter, so the checks follow the adapter's data,
        // not a view that may be stale.
        fun checked() = row().findViewById<CheckBox>(R.id.cb_option).isChecked
        fun title() = row().findViewById<TextView>(R.id.tv_title).text.toString()
        // idle lets the fragment transaction commit before the visible fragment is looked up.
        idle()
        assertEquals("Measurement", title())
        assertFalse(checked())

        // tv_services switches to the tab whose first row is "Firebase".
        c.findViewById<TextView>(R.id.tv_services).performClick()
        idle()
        assertEquals("Firebase", title())
        c.findViewById<Button>(R.id.btn_2).performClick()
        assertTrue(checked())
        // btn_2 checks the row and btn_1 unchecks it.
        c.findViewById<Button>(R.id.btn_1).performClick()
        assertFalse(checked())
        c.findViewById<Button>(R.id.btn_2).performClick()
        // btn_3 applies the selection: consent is granted, 1 is saved and the screen finishes.
        c.findViewById<Button>(R.id.btn_3).performClick()
        assertEquals(ConsentStatus.GRANTED, consent())
        assertEquals(1, stored())
        assertTrue(c.isFinishing)
    }

    @Test
    fun agreementLinksOpenInTheWebScreen() {
        DataManager.initData = InitData().apply { privacyUrl = "https://game.example/privacy"; agreementUrl = "https://game.example/terms" }
        val c = Robolectric.buildActivity(DMAOptionUI2ConfigActivity::class.java).setup().get()
        for (id in listOf(R.id.tv_privacy, R.id.tv_agreement)) {
            c.findViewById<TextView>(id).performClick()
            val i = shadowOf(c).nextStartedActivity
            assertEquals(HWWebViewActivity::class.java.name, i.component!!.className)
            // Checks only that the extras carry the configured host, whichever link was clicked.
            assertTrue(i.extras.toString().contains("game.example"))
        }
    }
}
