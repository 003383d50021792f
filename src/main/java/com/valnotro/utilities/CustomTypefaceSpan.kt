/*
 * A text span that applies a given typeface for both measuring and drawing. It keeps the style the
 * paint already has, such as bold or italic, and a null font uses the default family.
 */
package com.valnotro.utilities

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(val font: Typeface?) : MetricAffectingSpan()  {

    override fun updateMeasureState(textPaint: TextPaint) {
        update(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint?) {
        update(textPaint)
    }

    private fun update(tp: TextPaint?) {
        if (tp == null) throw NullPointerException()
        val oldStyle = tp.typeface?.style ?: 0
        val toSet = Typeface.create(font, oldStyle)

        tp.typeface = toSet
    }
}
