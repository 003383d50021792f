/*
 * Supplies ViewPager pages for the pay wall, inflating one view per PayWallFeature. Each page
 * shows the feature's body text rendered as HTML, personalized for the current child profile when
 * there is one. Only the first page shows the main image. The page object is the view itself, so
 * isViewFromObject compares against it and destroyItem removes that same view.
 */
package com.valnotro.playfully.paywall

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.viewmodels.PayWallFeature

class PayWallPagerAdapter(val context: Context, val screenData: List<PayWallFeature>) : PagerAdapter()
{
    private val profileManager = createDefaultProfileManager(context)
    override fun getCount(): Int = screenData.size
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The profile is read for each page, so pages built later reflect the profile current at
        // that moment.
        val childProfile = profileManager.getCurrentChildProfile()
        val entry = screenData[position]
        // attachToRoot is false because the view is added to the container explicitly below, as
        // instantiateItem must do.
        val view = LayoutInflater.from(context).inflate(R.layout.paywall_feature, container, false)
        // Only the first page shows the main image
        if (position == 0)
            view.findViewById<ImageView>(R.id.paywall_main_image).visibility = View.VISIBLE
        else
            view.findViewById<ImageView>(R.id.paywall_main_image).visibility = View.GONE

        val overviewText = view.findViewById<TextView>(R.id.feature_text)
        if (entry.bodyText != null) {
            var bodyText = entry.bodyText!!
            if (childProfile != null)
                // The !! throws if getPersonalizedString returns null.
                bodyText = childProfile.getPersonalizedString(bodyText)!!
            // The flags overload of fromHtml needs API 24; older devices use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                overviewText.text = Html.fromHtml(bodyText, Html.FROM_HTML_MODE_COMPACT)
            else
                overviewText.text = Html.fromHtml(bodyText)
        } else
            overviewText.text = ""


        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object passed back is the view returned by instantiateItem.
        val view = `object` as View
        (container as ViewPager).removeView(view)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (view == `object`)
    }

}
