/*
 * Inflates a five-segment progress bar and keeps its segment views in display order, so setPage
 * can show the segments up to the current page and hide the rest. Every constructor repeats the
 * same inflate-and-collect steps, so orderedSegments holds the five segments in first-to-fifth
 * order once construction finishes.
 */
package com.valnotro.playfully.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.valnotro.playfully.R

import java.util.ArrayList

class GetStartedPageIndicator : ConstraintLayout {

    lateinit private var segment1: View
    lateinit private var segment2: View
    lateinit private var segment3: View
    lateinit private var segment4: View
    lateinit private var segment5: View

    /**
     * Index i holds segment i+1, and setPage depends on this order.
     */
    private val orderedSegments: ArrayList<View> = ArrayList()

    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.get_started_page_indicator, this, true)

        segment1 = findViewById(R.id.first_section)
        orderedSegments.add(segment1)
        segment2 = findViewById(R.id.second_section)
        orderedSegments.add(segment2)
        segment3 = findViewById(R.id.third_section)
        orderedSegments.add(segment3)
        segment4 = findViewById(R.id.fourth_section)
        orderedSegments.add(segment4)
        segment5 = findViewById(R.id.fifth_section)
        orderedSegments.add(segment5)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.get_started_page_indicator, this, true)

        segment1 = findViewById(R.id.first_section)
        orderedSegments.add(segment1)
        segment2 = findViewById(R.id.second_section)
        orderedSegments.add(segment2)
        segment3 = findViewById(R.id.third_section)
        orderedSegments.add(segment3)
        segment4 = findViewById(R.id.fourth_section)
        orderedSegments.add(segment4)
        segment5 = findViewById(R.id.fifth_section)
        orderedSegments.add(segment5)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.get_started_page_indicator, this, true)

        segment1 = findViewById(R.id.first_section)
        orderedSegments.add(segment1)
        segment2 = findViewById(R.id.second_section)
        orderedSegments.add(segment2)
        segment3 = findViewById(R.id.third_section)
        orderedSegments.add(segment3)
        segment4 = findViewById(R.id.fourth_section)
        orderedSegments.add(segment4)
        segment5 = findViewById(R.id.fifth_section)
        orderedSegments.add(segment5)
    }

    /**
     * currentPageNum is zero-based and inclusive: page 2 makes segments 1 to 3 VISIBLE and
     * segments 4 and 5 GONE. The valid range is 0 to 4. A negative value hides every segment, and
     * a value of 5 or more makes get throw IndexOutOfBoundsException in the first loop.
     */
    fun setPage(currentPageNum:  Int) {
        var count = 0
        while (count <= currentPageNum) {
            orderedSegments.get(count).visibility = VISIBLE
            count++
        }
        // count carries on from where the first loop stopped, so this loop touches only the
        // segments after the current page. With a negative page the first loop never runs and
        // count is still 0, so every segment is hidden.
        while (count < orderedSegments.size) {
            orderedSegments.get(count).visibility = GONE
            count++
        }
    }

}
