/*
 * Spinner adapter over a list of strings that draws both the closed spinner and its dropdown rows
 * with custom layouts and one background colour.
 */
package com.valnotro.playfully.firstuse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.valnotro.playfully.R

class StringSpinnerAdapter(val spinnerContext: Context, val spinnerData: ArrayList<String>, val bgColor: Int) : ArrayAdapter<String>(spinnerContext, R.layout.gender_spinner_row, spinnerData) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent, true)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent, false)
    }

    /**
     * Reuses convertView when one is given and inflates a layout only when it is null, choosing
     * the dropdown or closed-row layout by caller. Background and text are set on every call, so a
     * recycled row never keeps stale content; for example, position 2 of [a, b, c] shows "c".
     */
    private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup, isDropDown: Boolean): View {
        val option = spinnerData[position]
        var view = convertView
        if (view == null) {
            val viewId = if (isDropDown) R.layout.gender_spinner_dropdown_row else R.layout.gender_spinner_row
            view = LayoutInflater.from(context).inflate(viewId, parent, false)
        }
        view!!.setBackgroundColor(bgColor)
        view.findViewById<TextView>(R.id.gender_option).text = option
        return view
    }

}
