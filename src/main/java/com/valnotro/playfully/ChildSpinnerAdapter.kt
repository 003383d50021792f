package com.valnotro.playfully

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager

/**
 * Closed spinner rows (getView) use the selected-row layout and dropdown rows use the plain one,
 * both through getCustomView.
 */
class ChildSpinnerAdapter(
    val spinnerContext: Context,
    val spinnerData: ArrayList<ChildSpinnerRowData>):
    ArrayAdapter<ChildSpinnerRowData>(spinnerContext, R.layout.child_spinner_row, spinnerData) {

    private val profileManager: ProfileManager = createDefaultProfileManager(spinnerContext)//for getting child picture URL
    /**
     * Every row shares these options, so each child photo gets the same placeholder and round
     * crop.
     */
    private val glideRequestOptions = RequestOptions()
        .placeholder(AppCompatResources.getDrawable(context, R.drawable.ic_profile_pic_infant))//for Glide image loading
        .circleCrop()

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent, false)
    }

    @SuppressLint("ViewHolder")//just get rid of an odd lint warning when inflating a layout
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent, true)
    }

    private fun getCustomView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        isSelected: Boolean
    ): View {
        // A row with no childProfile is drawn as the "Add Child" row, and isAddChildRow is not
        // read here.
        val rowData = spinnerData[position]
        var view = convertView

        // A recycled view is reused as is; only newly inflated views pick a layout from
        // isSelected.
        if (view == null) {
            val inflater = LayoutInflater.from(context)

            //how we render the row depends on whether it's selected or not
            view = if (isSelected) {
                inflater.inflate(R.layout.child_spinner_selected_row, parent, false)
            } else {
                inflater.inflate(R.layout.child_spinner_row, parent, false)
            }
        }

        //populate the view data
        if (rowData.childProfile != null) {
            val txt = view!!.findViewById<TextView>(R.id.childFirstNameTxt)
            txt.text = rowData.childProfile.firstName
            // Color is set on every bind because a recycled row may still carry the red of an "Add
            // Child" row.
            txt.setTextColor(ContextCompat.getColor(context, R.color.playfullyTextGray))

            val childPic = view.findViewById<ImageView>(R.id.profilePicImage)
            Glide.with(context)
                .load(profileManager.getChildPhotoURL(rowData.childProfile))
                .apply(glideRequestOptions)
                .into(childPic)//load image from URL
        } else {
            val txt = view!!.findViewById<TextView>(R.id.childFirstNameTxt)
            txt.text = context.resources.getString(R.string.add_child)//"Add Child"
            txt.setTextColor(ContextCompat.getColor(context, R.color.playfullyRed))

            val childPic = view.findViewById<ImageView>(R.id.profilePicImage)
            Glide.with(context).clear(childPic)//clear image from Glide, otherwise may re-use an old child photo which is not what we want
            childPic.setImageResource(R.drawable.ic_add_child)//"Add Child" image
        }

        return view
    }
}
