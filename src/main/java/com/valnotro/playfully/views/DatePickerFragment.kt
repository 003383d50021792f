/*
 * Shows a system date picker that starts on today's date, where any override set through
 * newInstance replaces the year, month or day, and passes the user's chosen date to the attached
 * listener. The listener and the overrides are held only in plain fields, which the caller sets
 * before the dialog is shown.
 */
package com.valnotro.playfully.views

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    var datePickerListener: DatePickerListener? = null

    var overrideYear: Int? = null
    var overrideMonth: Int? = null
    var overrideDay: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)

        // An override is used only when it is positive for year and day, or zero or more for
        // month, because Calendar.MONTH is zero-based. For example, overrideMonth 0 selects
        // January, while overrideYear 0 keeps the current year.
        overrideYear?.let {
            if (it > 0) {
                year = it
            }
        }

        overrideMonth?.let {
            if (it >= 0) {
                month = it
            }
        }

        overrideDay?.let {
            if (it > 0) {
                day = it
            }
        }

        // Create a new instance of DatePickerDialog and return it
        val pickerDialog = DatePickerDialog(this.activity as Context?, this, year, month, day)
        return pickerDialog
    }

    /**
     * The month arrives zero-based, matching what the dialog was given, and is passed on
     * unchanged.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        datePickerListener?.onDatePicked(year, month, day)
    }



    companion object {
        @JvmStatic
        fun newInstance(datePickerListener: DatePickerListener, year: Int?,
                        month: Int?, day: Int?) : DatePickerFragment {
            val frag = DatePickerFragment()
            frag.datePickerListener = datePickerListener
            frag.overrideYear = year
            frag.overrideMonth = month
            frag.overrideDay = day
            return frag
        }
    }


}
