package com.valnotro.playfully.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.valnotro.playfully.R

/**
 * Draws a red badge with the count at the top-right corner of the drawable's bounds,
 * unless the count is "0".
 */
class BadgeCountDrawable(context: Context) : Drawable() {
    private val mBadgePaint: Paint = Paint()
    private val mTextPaint: Paint = Paint()
    private val mTxtRect = Rect()
    private var mCount = ""
    private var mWillDraw = false
    override fun draw(canvas: Canvas) {
        if (!mWillDraw) {
            return
        }
        val bounds = bounds
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top

        // Position the badge in the top-right quadrant of the icon.

        /*Using Math.max rather than Math.min */
        val radius = Math.max(width, height) / 2 / 2
        // Example: 40x40 bounds give radius 10 and center (34, 5), so the 15.5 circle spills past
        // the top and right edges.
        val centerX = width - radius - 1 + 5f
        val centerY = radius - 5
        if (mCount.length <= 2) {
            // Draw badge for one or two digits
            canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), (radius + 5.5).toFloat(), mBadgePaint)
        } else {
            // Draw badge for more than two digits
            canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), (radius + 6.5).toFloat(), mBadgePaint)
        }
        // Bounds are measured for mCount even when 99+ is drawn, so the vertical centering follows
        // the real count's height.
        mTextPaint.getTextBounds(mCount, 0, mCount.length, mTxtRect)
        val textHeight = mTxtRect.bottom - mTxtRect.top
        val textY = centerY + textHeight / 2f
        // Any count longer than two characters shows as 99+, whatever its value.
        if (mCount.length > 2) {
            canvas.drawText("99+", centerX.toFloat(), textY, mTextPaint)
        } else {
            canvas.drawText(mCount, centerX.toFloat(), textY, mTextPaint)
        }
    }

    /*
     *Sets the count to display.
     */
    fun setCount(count: String) {
        mCount = count

        // Only draw a badge if the count isn't zero.
        mWillDraw = !count.equals("0", ignoreCase = true)
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        // do nothing
    }

    override fun setColorFilter(cf: ColorFilter?) {
        // do nothing
    }

    override fun getOpacity(): Int {
        // Alpha and color filter are ignored, so no definite opacity is reported.
        return PixelFormat.UNKNOWN
    }

    init {
        val deltaFromEdge = context.resources.getDimension(R.dimen.badge_count_text_size)
        mBadgePaint.apply {
            color = ContextCompat.getColor(context.applicationContext, R.color.playfullyRed)
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        mTextPaint.apply {
            color = ContextCompat.getColor(context.applicationContext, R.color.playfullyCream)
            typeface = Typeface.create("nunito_bold", Typeface.BOLD)
            textSize = deltaFromEdge
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
    }
}
