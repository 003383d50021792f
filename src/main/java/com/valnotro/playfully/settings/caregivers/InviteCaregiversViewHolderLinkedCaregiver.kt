/*
 * Shows one linked caregiver's name and email and sends unlink taps for that row's item to the
 * click listener.
 */
package com.valnotro.playfully.settings.caregivers

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.valnotro.playfully.R

/**
 * A caregiver linked to the user, with a button to unlink them.
 */
class InviteCaregiversViewHolderLinkedCaregiver(mView: View) : RecyclerView.ViewHolder(mView) {
    val nameText: TextView = mView.findViewById(R.id.name)
    val detailText: TextView = mView.findViewById(R.id.detail)
    val unlinkButton: MaterialButton = mView.findViewById(R.id.unlink_button)

    fun setup(item: InviteCaregiversListItem, clickListener: InviteCaregiversClickListener) {
        // An item without a caregiver returns before any view or listener is set.
        val caregiver = item.caregiver ?: return
        // A null last name is dropped: "Ana " trims to "Ana".
        nameText.text = "${caregiver.firstName} ${caregiver.lastName ?: ""}".trim()
        detailText.text = caregiver.email
        unlinkButton.setOnClickListener { clickListener.onUnlinkTapped(item) }
    }
}
