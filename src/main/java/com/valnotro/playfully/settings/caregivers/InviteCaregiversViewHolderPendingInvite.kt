/*
 * Fills a pending-invite row in one of two modes chosen by the item. A sent invite shows the
 * invitee and offers resend and delete. A received invite shows the inviter and offers accept and
 * decline. Each button hands the row's item to the shared click listener.
 */
package com.valnotro.playfully.settings.caregivers

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.valnotro.playfully.R

/**
 * A pending invitation: one the user sent (resend / delete) or one the user received (accept /
 * decline).
 */
class InviteCaregiversViewHolderPendingInvite(mView: View) : RecyclerView.ViewHolder(mView) {
    val nameText: TextView = mView.findViewById(R.id.name)
    val detailText: TextView = mView.findViewById(R.id.detail)
    val firstButton: MaterialButton = mView.findViewById(R.id.first_button)
    val secondButton: MaterialButton = mView.findViewById(R.id.second_button)

    fun setup(context: Context, item: InviteCaregiversListItem, clickListener: InviteCaregiversClickListener) {
        val invite = item.invite
        if (item.wasSent) {
            // A null invite leaves both texts empty.
            nameText.text = invite?.inviteeName
            detailText.text = invite?.inviteeEmail
            firstButton.text = "Resend"
            secondButton.text = context.getString(R.string.delete)
            firstButton.setOnClickListener { clickListener.onResendTapped(item) }
            secondButton.setOnClickListener { clickListener.onDeleteTapped(item) }
        } else {
            nameText.text = invite?.inviterName
            detailText.text = invite?.inviteeEmail
            firstButton.text = context.getString(R.string.accept)
            secondButton.text = context.getString(R.string.decline)
            firstButton.setOnClickListener { clickListener.onAcceptTapped(item) }
            secondButton.setOnClickListener { clickListener.onDeclineTapped(item) }
        }
    }
}
