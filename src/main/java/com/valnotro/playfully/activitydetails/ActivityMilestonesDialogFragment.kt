/*
 * Shows the milestones of one activity in an alert dialog. newInstance stores the activity and
 * child ids in the fragment arguments, and onCreate reads them back before onCreateDialog runs.
 * onCreateDialog looks the activity up through the data source, orders its milestone map into a
 * list, and hands that list to MilestonesDialogRecyclerViewAdapter. If no activity is found, the
 * list gets no adapter and shows nothing. The dialog's OK button dismisses it.
 */
package com.valnotro.playfully.activitydetails

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.playfully.R
import com.valnotro.playfully.datasources.getOrCreateActivityDataSource
import com.valnotro.viewmodels.Milestone
import com.valnotro.viewmodels.getOrderedMilestoneArrayFromMap
import java.util.ArrayList

private const val ARG_ACTIVITY_ID = "activityID"
private const val ARG_CHILD_ID = "childID"

class ActivityMilestonesDialogFragment : DialogFragment() {

    // Activity Milestone data
    private var activityID: String? = null
    private var childID: String? = null
    private var milestones: ArrayList<Milestone>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            activityID = it.getString(ARG_ACTIVITY_ID)
            // newInstance always stores this key, even when childID is null, so getString may
            // still return null here.
            if (it.containsKey(ARG_CHILD_ID)) {
                childID = it.getString(ARG_CHILD_ID)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity when the dialog is built.
        val activity = this.activity!!
        // The root is null because the view gets its parent only when the dialog sets it.
        val dialogLayout = activity.layoutInflater.inflate(R.layout.fragment_milestones_dialog,null)

        val recyclerView = dialogLayout.findViewById<RecyclerView>(R.id.milestone_list)

        // Set the adapter
        context?.let {
            // A null childID is passed through unchanged to the lookup.
            val activity = getOrCreateActivityDataSource(it).getActivityById(activityID, childID)
            if(activity != null) {
                milestones = getOrderedMilestoneArrayFromMap(activity.whatsEncouragedSkills)

                with(recyclerView) {
                    layoutManager = LinearLayoutManager(it)
                    adapter = MilestonesDialogRecyclerViewAdapter(it, milestones!!)
                }
            }
        }

        val builder = AlertDialog.Builder(activity, R.style.MilestoneDialogTheme)
        builder.setTitle("")
            .setPositiveButton(R.string.ok) {_,_ ->
                dismiss()
            }

        builder.setView(dialogLayout)

        val dialog = builder.create()


        return dialog
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param activityID Activity ID.
         * @param childID Child profile ID.
         * @return A new instance of fragment ActivityMilestonesDialogFragment.
         */
        @JvmStatic
        fun newInstance(activityID: String, childID: String?) =
            ActivityMilestonesDialogFragment().apply {
                // Values kept in the arguments bundle are still there if the fragment is
                // recreated, so onCreate can read the ids again.
                arguments = Bundle().apply {
                    putString(ARG_ACTIVITY_ID, activityID)
                    putString(ARG_CHILD_ID, childID)
                }
            }
    }
}
