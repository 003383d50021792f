/*
 * Fills the milestone dialog's list with one fixed header row followed by one row per milestone.
 * The view type depends only on position: position 0 is the header, and every later position p
 * shows mValues[p - 1]. For example, three milestones give four rows, and position 3 binds index
 * 2. The count adds one for the header, so an empty list still shows the header.
 */
package com.valnotro.playfully.activitydetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.FragmentMilestonesdialogitemMilestoneBinding
import com.valnotro.viewmodels.Milestone
import java.util.ArrayList

private const val TYPE_HEADER = 0
private const val TYPE_MILESTONE = 1

class MilestonesDialogRecyclerViewAdapter(context: Context, private val mValues: ArrayList<Milestone>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mProfileManager = context.createDefaultProfileManager()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header is a plain inflated layout with no binding, because it shows no per-item
        // data.
        return if(viewType == TYPE_HEADER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.fragment_milestonesdialogitem_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val binding = FragmentMilestonesdialogitemMilestoneBinding.inflate(inflater, parent, false)
            MilestoneViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the header and has nothing to bind. Every other position moves back one to
        // skip it.
        if (position != 0) {
            val item = mValues[position - 1]
            val thisHolder = holder as MilestoneViewHolder
            thisHolder.binding.milestone = item
        }
    }

    override fun getItemCount(): Int {
        // The +1 is to account for the header as the first item
        return mValues.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if(position == 0) {
            TYPE_HEADER
        } else {
            TYPE_MILESTONE
        }
    }

    inner class MilestoneViewHolder(val binding: FragmentMilestonesdialogitemMilestoneBinding) : RecyclerView.ViewHolder(binding.root)
    /**
     * Holds the header view only; onBindViewHolder never writes to it.
     */
    inner class HeaderViewHolder(val mView: View) : RecyclerView.ViewHolder(mView)
}
