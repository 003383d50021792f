/*
 * Callback that receives the date chosen in DatePickerFragment, with a zero-based month.
 */
package com.valnotro.playfully.views

public interface DatePickerListener {
    fun onDatePicked(year: Int, month: Int, day: Int)
}
