/*
 * Shows a preference screen where a menu preference picks a time range and a second preference
 * displays a stored count for that range. onTimeOptionSelected matches range labels by text and
 * maps them to the PreferenceUtils keys seven_day, thirty_day, ninety_day and one_year, each
 * defaulting to 0. onFragmentViewCreated must run before any selection so that the lateinit
 * labels, the options array and the preference fields are set. onResume returns the screen to the
 * seven-day range.
 */
package com.oplus.scanner.ui.privacy.ext.activities

import android.view.View
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.h_2
import com.oplus.scanner.R
import com.oplus.scanner.common.base.activities.BasePreferenceActivity
import com.oplus.scanner.common.utils.PreferenceUtils
import res.ids.StringIds

class PictorialInfoActivity : BasePreferenceActivity() {

    private var collectionTimePreference: COUIMenuPreference? = null
    private var collectionStatusPreference: COUIPreference? = null
    private var timeOptions: Array<String>? = null

    private lateinit var lastSevenDays: String
    private lateinit var lastThirtyDays: String
    private lateinit var lastNinetyDays: String
    private lateinit var lastYear: String

    private val timeOptionList = mutableListOf<String>()

    private fun bindTimeSelector() {
        // Hands E0 a lambda that forwards the selector and the selected value to
        // onTimeOptionSelected and returns its result.
        collectionTimePreference?.let { selector ->
            selector.E0 { _, target ->
                onTimeOptionSelected(selector, target)
            }
        }
    }

    private fun onTimeOptionSelected(
        selector: COUIMenuPreference,
        target: Any
    ): Boolean {
        selector.U0(target.toString())

        // Matches against the lateinit labels set in onFragmentViewCreated. A value equal to none
        // of them leaves the status unchanged, yet true is still returned.
        when (target.toString()) {
            lastSevenDays -> {
                // Each branch reads a stored count with default 0 and shows it as text. The Number
                // cast accepts Int or Long, so a stored Long 42 shows "42".
                collectionStatusPreference?.H0(
                    (PreferenceUtils.getPreference(
                        this,
                        "seven_day",
                        0
                    ) as Number).toInt().toString()
                )
            }

            lastThirtyDays -> {
                collectionStatusPreference?.H0(
                    (PreferenceUtils.getPreference(
                        this,
                        "thirty_day",
                        0
                    ) as Number).toInt().toString()
                )
            }

            lastNinetyDays -> {
                collectionStatusPreference?.H0(
                    (PreferenceUtils.getPreference(
                        this,
                        "ninety_day",
                        0
                    ) as Number).toInt().toString()
                )
            }

            lastYear -> {
                collectionStatusPreference?.H0(
                    (PreferenceUtils.getPreference(
                        this,
                        "one_year",
                        0
                    ) as Number).toInt().toString()
                )
            }
        }
        return true
    }

    private fun findPreferences(fragment: h_2) {
        // Both casts are nullable, so a missing key leaves its field null and the later ?. calls
        // skip it.
        collectionTimePreference =
            fragment.n(KEY_COLLECTION_TIME)
                as COUIMenuPreference?
        collectionStatusPreference = fragment.n(KEY_COLLECTION_STATUS) as COUIPreference?
    }

    override fun getPreferenceXmlResId(): Int? = R.xml.pictorial_info

    override fun getTitleResId(): Int? = StringIds.pictorialInfoTitle

    override fun onFragmentViewCreated(view: View, preferenceFragment: h_2) {
        lastSevenDays = getString(StringIds.lastSevenDays)
        lastThirtyDays = getString(StringIds.lastThirtyDays)
        lastNinetyDays = getString(StringIds.lastNinetyDays)
        lastYear = getString(StringIds.lastYear)
        // The four labels go in fixed order, seven days first, and onResume relies on this by
        // taking index 0.
        timeOptionList.addAll(
            listOf(
                getString(StringIds.lastSevenDays),
                getString(StringIds.lastThirtyDays),
                getString(StringIds.lastNinetyDays),
                getString(StringIds.lastYear)
            )
        )
        timeOptions = timeOptionList.toTypedArray()
        findPreferences(preferenceFragment)
        bindTimeSelector()
    }

    override fun onResume() {
        // Runs on every resume, so a range chosen earlier is replaced by the first option and the
        // seven_day count. If the preferences have not been found yet, both ?. calls skip.
        collectionTimePreference?.let {
            it.U0(timeOptions?.get(0))
            // The cast succeeds because a String array is also a CharSequence array on the JVM.
            it.d1(timeOptions as Array<CharSequence?>?)
            it.f1(timeOptions?.get(0))
        }

        collectionStatusPreference?.H0(
            (PreferenceUtils.getPreference(
                this,
                "seven_day",
                0
            ) as Number).toInt().toString()
        )

        super.onResume()
    }

    companion object {
        private const val KEY_COLLECTION_TIME = "key_collection_time"
        private const val KEY_COLLECTION_STATUS = "key_collection_status"
    }
}
