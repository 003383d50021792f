/*
 * Draws a ring split into coloured arcs, one for each known category, sized by that category's
 * share of a map of game counts. setupProgressWheelSegments turns the counts into an ordered list
 * of segments on a 0 to 360 degree scale. onDraw paints those segments clockwise from the top, but
 * only up to arcAngle, which an animation raises over time. onSizeChanged supplies the rectangle
 * the arcs are drawn in. Each segment takes its paint from its key, and any other key, including
 * "EMPTY", is drawn grey.
 */
package com.valnotro.playfully.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.valnotro.playfully.R

import java.util.ArrayList
import java.util.HashMap

class MultiColorProgressWheel(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var strokeWidth = 70f
    var drawingRectF: RectF? = null
    var segments: ArrayList<ArcSegment> = ArrayList()
    /**
     * How far round the wheel is drawn, on the same degree scale as the segment bounds; any part
     * of a segment past this angle is not drawn.
     */
    var arcAngle = 0f

    private val physicalPaint: Paint
    private val languagePaint: Paint
    private val socialPaint: Paint
    private val cognitivePaint: Paint
    private val greyPaint: Paint

    init {
        // The first matching range wins, so the order matters: a density of 3.0 gives 70, 2.0
        // gives 45, 1.5 gives 30 and 0.75 gives 25.
        when (resources.displayMetrics.density.toDouble()) {
            in 2.5..Double.MAX_VALUE -> strokeWidth = 70f
            in 2.0..Double.MAX_VALUE -> strokeWidth = 45f
            in 1.0..Double.MAX_VALUE -> strokeWidth = 30f
            else -> strokeWidth = 25f
        }

        // The five paints differ only in colour; all use the stroke width chosen above.
        physicalPaint = Paint()
        physicalPaint.isAntiAlias = true
        physicalPaint.style = Paint.Style.STROKE
        physicalPaint.strokeWidth = strokeWidth
        physicalPaint.color = ContextCompat.getColor(context, R.color.playfullyGreen)

        languagePaint = Paint()
        languagePaint.isAntiAlias = true
        languagePaint.style = Paint.Style.STROKE
        languagePaint.strokeWidth = strokeWidth
        languagePaint.color = ContextCompat.getColor(context, R.color.playfullyOrange)

        socialPaint = Paint()
        socialPaint.isAntiAlias = true
        socialPaint.style = Paint.Style.STROKE
        socialPaint.strokeWidth = strokeWidth
        socialPaint.color = ContextCompat.getColor(context, R.color.playfullyMagenta)

        cognitivePaint = Paint()
        cognitivePaint.isAntiAlias = true
        cognitivePaint.style = Paint.Style.STROKE
        cognitivePaint.strokeWidth = strokeWidth
        cognitivePaint.color = ContextCompat.getColor(context, R.color.playfullyRoyalBlue)

        greyPaint = Paint()
        greyPaint.isAntiAlias = true
        greyPaint.style = Paint.Style.STROKE
        greyPaint.strokeWidth = strokeWidth
        greyPaint.color = ContextCompat.getColor(context, R.color.playfullyIconGray)
    }

    /**
     * Sums every count in the map to get the denominator for the arc shares, for example
     * {physical: 3, social: 1} gives 4.0. A null map gives 1.0 and an empty map gives 0.0.
     */
    fun getAllGamesAcrossAllCategories(gameCountByCategory: HashMap<String, Int>?): Double {
        return if (gameCountByCategory == null) { 1.0 } else {
            var result = 0.0
            for(each in gameCountByCategory.values){
                result += each.toDouble()
            }
            result
        }
    }

    /**
     * Resets arcAngle to 0, so nothing shows until it is raised again. Only physical, language,
     * social and cognitive get arcs, in that fixed order. Counts under other keys still add to the
     * total, which leaves part of the circle without a segment. For example, physical 3 and social
     * 1 give physical 0–270 and social 270–360. A totalActivities of null or 0 gives a single grey
     * "EMPTY" segment covering the full circle, and a negative value gives no segments.
     */
    fun setupProgressWheelSegments(totalActivities: Int?, gameCountByCategory: HashMap<String, Int>?) {
        arcAngle = 0f
        segments = ArrayList()

        // Each category's arc is proportional to its share of all games across the categories
        if(totalActivities != null && totalActivities > 0 && gameCountByCategory != null) {
            val allGamesAcrossAllCategories = this.getAllGamesAcrossAllCategories(gameCountByCategory)
            var angleStart = 0.0
            val maxArc = 360.0
            // A count must be above zero, so categories with no games add no zero-length arc.
            if (gameCountByCategory.containsKey("physical") && gameCountByCategory["physical"] != null && gameCountByCategory["physical"]!! > 0) {
                val angle = (gameCountByCategory["physical"]!!.toDouble() / allGamesAcrossAllCategories) * maxArc
                this.segments.add(ArcSegment("physical", angleStart, angleStart + angle))
                angleStart += angle
            }
            if (gameCountByCategory.containsKey("language") && gameCountByCategory["language"] != null && gameCountByCategory["language"]!! > 0) {
                val angle = (gameCountByCategory["language"]!!.toDouble() / allGamesAcrossAllCategories) * maxArc
                this.segments.add(ArcSegment("language", angleStart, angleStart + angle))
                angleStart += angle
            }
            if (gameCountByCategory.containsKey("social") && gameCountByCategory["social"] != null && gameCountByCategory["social"]!! > 0) {
                val angle = (gameCountByCategory["social"]!!.toDouble() / allGamesAcrossAllCategories) * maxArc
                this.segments.add(ArcSegment("social", angleStart, angleStart + angle))
                angleStart += angle
            }
            if (gameCountByCategory.containsKey("cognitive") && gameCountByCategory["cognitive"] != null && gameCountByCategory["cognitive"]!! > 0) {
                val angle = (gameCountByCategory["cognitive"]!!.toDouble() / allGamesAcrossAllCategories) * maxArc
                // angleStart is not advanced here because no segment follows.
                this.segments.add(ArcSegment("cognitive", angleStart, angleStart + angle))
            }
        }

        if (totalActivities == null || totalActivities == 0) {
            this.segments.add(ArcSegment("EMPTY", 0.0, 360.0))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawing starts at the top of the wheel
        var angleStart = -90f
        // startRealDegree is the end of the last fully drawn segment. A segment is drawn only if
        // it starts at or before that point, so drawing relies on the segments running on from 0
        // without gaps. The canvas angle -90 is the top, and sweeps run clockwise.
        var startRealDegree = 0.0
        for (segment in segments) {
            if (segment.startDegrees <= startRealDegree) {
                if (segment.endDegrees <= arcAngle) {
                    // A fully reached segment is drawn BUFFER degrees longer so that it overlaps
                    // the next one, but angleStart advances by the unpadded sweep. For example, a
                    // segment from 0 to 270 is drawn from -90 with a sweep of 272.
                    canvas.drawArc(drawingRectF,
                            angleStart,
                            segment.endDegrees.toFloat() - segment.startDegrees.toFloat() + BUFFER /* bufferRoundCorner */,
                            false,
                            segment.paintForSegment
                    )
                    angleStart += (segment.endDegrees-segment.startDegrees).toFloat()
                    startRealDegree = segment.endDegrees
                } else {
                    // Last segment to be drawn
                    canvas.drawArc(drawingRectF,
                            angleStart,
                            arcAngle - segment.startDegrees.toFloat(),
                            false,
                            segment.paintForSegment
                    )
                    // With arcAngle 300 and a segment from 270 to 360, the sweep is 30 degrees;
                    // later segments start past arcAngle, so the loop stops.
                    break
                }
            }

        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        val width = w - (paddingLeft + paddingRight).toFloat()
        val height = h - (paddingTop + paddingBottom).toFloat()

        // The square is inset by half the stroke width so the stroke stays inside the view. For
        // example, at 400×300 with no padding and a stroke of 70, min(365, 265) gives a rectangle
        // from (35, 35) to (265, 265).
        val diameter = Math.min(width - strokeWidth/2, height - strokeWidth/2)
        drawingRectF = RectF(strokeWidth/2, strokeWidth/2, diameter, diameter)
    }

    /**
     * This is an inner class so it can reach the wheel's paints; the paint is looked up from the
     * key each time it is read.
     */
    inner class ArcSegment(val milestoneSkillKey: String, val startDegrees: Double, val endDegrees: Double) {
         val paintForSegment: Paint
         get(){
             return when(this.milestoneSkillKey){
                 "physical" -> physicalPaint
                 "social" -> socialPaint
                 "language" -> languagePaint
                 "cognitive" -> cognitivePaint
                 else -> greyPaint
             }
         }
    }

}
