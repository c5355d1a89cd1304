/*
 * Handles a country picked by name: updates the shared selection and shows the selected country's
 * name in the given view.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class CountrySelectedAction(
    private val selectedCountry: Ref.ObjectRef<Pair<String, String>>,
    private val countries: List<Pair<String, String>>,
    private val view: TextView,
) : (String) -> Unit {
    override fun invoke(countryName: String) {
        // An unknown name keeps the previous selection, so the view just redisplays it.
        selectedCountry.element = countries.find { it.second == countryName } ?: selectedCountry.element
        view.text = selectedCountry.element.second
    }
}
