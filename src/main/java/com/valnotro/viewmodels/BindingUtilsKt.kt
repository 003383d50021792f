/*
 * Data binding adapters that layout XML can call by attribute name to fill image and text views.
 * The URL and circle-crop adapters hand loading to Glide, which fills the view asynchronously. The
 * milestone and resource adapters set a drawable directly when the id is positive. Otherwise they
 * clear the view.
 */
@file:JvmName("BindingUtilsKt")

package com.valnotro.viewmodels

import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valnotro.playfully.R

@BindingAdapter("loadImageUrl")
fun loadImageUrl(imageView: ImageView, url: String?) {
    // The placeholder drawable shows until the load completes.
    Glide.with(imageView.context)
            .load(url)
            .apply(RequestOptions().placeholder(R.drawable.activity_image_placeholder))
            .into(imageView)
}

@BindingAdapter("loadImageUrlCircleCrop")
fun loadImageUrlCircleCrop(imageView: ImageView, url: String?) {
    Glide.with(imageView.context)
            .load(url)
            .apply(RequestOptions().circleCrop())
            .into(imageView)
}


@BindingAdapter("setImageResourceCircleCrop")
fun setImageResourceCircleCrop(imageView: ImageView, resourceID: Int) {
    Glide.with(imageView.context)
            .load(resourceID)
            .apply(RequestOptions().circleCrop())
            .into(imageView)
}

@BindingAdapter("setLargeMilestoneImage")
fun setLargeImageForMilestoneCategory(imageView: ImageView, milestoneCategory: String) {
    val imageId = getLargeImageResourceForMilestoneCategory(milestoneCategory)
    // A non-positive id is treated as no image. Clearing the bitmap stops a reused view from still
    // showing an earlier image.
    if (imageId > 0) {
        imageView.setImageResource(imageId)
    } else {
        imageView.setImageBitmap(null)
    }
}

@BindingAdapter("setMilestoneImage")
fun setSmallImageForMilestoneCategory(imageView: ImageView, milestoneCategory: String?) {
    val imageId = getImageResourceForMilestoneCategory(milestoneCategory)
    if (imageId > 0) {
        imageView.setImageResource(imageId)
    } else {
        imageView.setImageBitmap(null)
    }
}

@BindingAdapter("setImageResource")
fun setImageResource(imageView: ImageView, resourceID: Int) {
    if (resourceID > 0) {
        imageView.setImageResource(resourceID)
    } else {
        imageView.setImageBitmap(null)
    }
}

@BindingAdapter("setMilestoneCategoryTextColor")
fun setMilestoneCategoryTextColor(textView: TextView, milestoneCategory: String?) {
    val context = textView.context
    // The category may be null. It is passed unchanged to the color lookup.
    textView.setTextColor(getColorIntForMilestoneCategory(context, milestoneCategory))
}
