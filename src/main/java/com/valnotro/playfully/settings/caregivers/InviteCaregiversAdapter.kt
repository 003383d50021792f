/*
 * Shows the caregiver settings list as four kinds of row: an invite button, section headers,
 * pending invitations and linked caregivers. onCreateViewHolder picks a layout from the item's
 * type. onBindViewHolder then picks the binding from the holder's class. Every button in a row
 * calls the shared click listener with that row's item. The list is fixed when the adapter is
 * created.
 */
package com.valnotro.playfully.settings.caregivers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.valnotro.playfully.R

/**
 * Shows the rows of [InviteCaregiversListItem]; the item type is the view type.
 */
class InviteCaregiversAdapter(
        private val context: Context,
        private val clickListener: InviteCaregiversClickListener,
        private var mValues: List<InviteCaregiversListItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type RecyclerView passes to onCreateViewHolder comes straight from the item.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type other than the three named constants gets the linked-caregiver row.
        return when (viewType) {
            INVITE_CAREGIVERS_TYPE_INVITE -> InviteViewHolder(
                inflater.inflate(R.layout.invitecaregiversitem_inviterow, parent, false))
            INVITE_CAREGIVERS_TYPE_SECTION_HEADER -> HeaderViewHolder(
                inflater.inflate(R.layout.invitecaregiversitem_headerrow, parent, false))
            INVITE_CAREGIVERS_TYPE_PENDING_INVITATION -> InviteCaregiversViewHolderPendingInvite(
                inflater.inflate(R.layout.invitecaregiversitem_pendinginviterow, parent, false))
            else -> InviteCaregiversViewHolderLinkedCaregiver(
                inflater.inflate(R.layout.invitecaregiversitem_linkedcaregiverrow, parent, false))
        }
    }

    /**
     * Dispatches on the holder's class, which onCreateViewHolder chose from the same item type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mValues[position]
        when (holder) {
            is InviteViewHolder -> {
                holder.inviteButton.text = context.getString(R.string.add_a_caregiver)
                // Each bind sets a new listener that captures this position's item, so a recycled
                // row never reports its old item.
                holder.inviteButton.setOnClickListener { clickListener.onInviteTapped(item) }
            }
            is HeaderViewHolder -> holder.title.text = item.title
            is InviteCaregiversViewHolderPendingInvite -> holder.setup(context, item, clickListener)
            is InviteCaregiversViewHolderLinkedCaregiver -> holder.setup(item, clickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class InviteViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val inviteButton: MaterialButton = mView.findViewById(R.id.invite_button)
    }

    inner class HeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val title: TextView = mView.findViewById(R.id.header_title)
    }
}
