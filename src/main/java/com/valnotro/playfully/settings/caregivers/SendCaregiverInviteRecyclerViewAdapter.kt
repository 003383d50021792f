/*
 * Drives the invite-a-caregiver list with three kinds of row, chosen by each item's type value: an
 * intro row with name, email and relationship fields, a selectable row for each child, and a
 * submit row for any other value. The adapter keeps the bound intro holder so that the getters and
 * validateCaregiverInfo can read the form. It also keeps selectedChildren in step with each child
 * item's selected flag, seeding it in init and updating it on every tap. Tapping submit passes the
 * submit row's item to the supplied SendInviteCaregiversClickListener.
 */
package com.valnotro.playfully.settings.caregivers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.StringSpinnerAdapter
import com.valnotro.viewmodels.ChildProfile

class SendCaregiverInviteRecyclerViewAdapter(
        private val context: Context,
        private val clickListener: SendInviteCaregiversClickListener,
        private var mValues: List<SendCaregiverInviteListItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only when the type-0 row is bound; until then the getters have no holder to read and
     * validateCaregiverInfo returns false.
     */
    private var caregiverInfoHolder: IntroViewHolder? = null
    /**
     * Used on each intro bind to choose between the single-child and multiple-children prompt
     * text.
     */
    private val mProfileManager = createDefaultProfileManager(context)
    /**
     * Holds the children whose rows are checked; because it is a set, a child equal to one already
     * present is not added twice.
     */
    val selectedChildren: HashSet<ChildProfile> = hashSetOf()

    /**
     * Seeds the selection from items that arrive already selected, so a preselected child counts
     * even if its row is never tapped.
     */
    init {
        mValues.forEach {
            // type 1 is a child row
            if (it.type == 1 && it.selected && it.child != null) {
                selectedChildren.add(it.child!!)
            }
        }
    }

    val caregiverName: String? get() = caregiverInfoHolder?.caregiverName?.text.toString()

    val caregiverEmail: String? get() = caregiverInfoHolder?.caregiverEmail?.text.toString()

    val caregiverRelationship: String? get() = caregiverInfoHolder?.relationshipSpinner?.selectedItem as String?

    fun validateCaregiverInfo(): Boolean {
        // Without a bound intro row there are no fields to check, so the form counts as invalid.
        val holder = caregiverInfoHolder ?: return false

        // A blank name only records failure, so the email check still runs and both fields can
        // show their errors together; a blank email returns false at once.
        var allValid = true
        val nameText = holder.caregiverName.text.toString()
        if (nameText.isNotEmpty()) {
            // Clearing the message and disabling the error removes any error left from an earlier
            // failed attempt.
            holder.caregiverNameWrapper.error = ""
            holder.caregiverNameWrapper.isErrorEnabled = false
        } else {
            holder.caregiverNameWrapper.error =
                    context.getString(R.string.form_error_caregiver_name_blank)
            holder.caregiverNameWrapper.isErrorEnabled  = true
            allValid = false
        }

        val emailText = holder.caregiverEmail.text.toString()
        if (emailText.isNotEmpty()) {
            holder.caregiverEmailWrapper.error = ""
            holder.caregiverEmailWrapper.isErrorEnabled = false
        } else {
            holder.caregiverEmailWrapper.error =
                    context.getString(R.string.form_error_caregiver_email_blank)
            holder.caregiverEmailWrapper.isErrorEnabled  = true
            return false
        }

        return allValid
    }

    /**
     * The item's type is returned unchanged, so every value other than 0 and 1 falls through to
     * the submit row in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0: intro row, 1: child row, anything else: submit row
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sendcaregiverinviteitem_introrow, parent, false)
            val introVH = IntroViewHolder(view)

            // The spinner lists these labels in this order, so with no selection made it shows its
            // first entry, Unspecified.
            val relationshipSpinnerStrings = ArrayList<String>()
            relationshipSpinnerStrings.add(RelationshipUnspecifiedString)
            relationshipSpinnerStrings.add(RelationshipMotherString)
            relationshipSpinnerStrings.add(RelationshipFatherString)
            relationshipSpinnerStrings.add(RelationshipCaregiverString)
            relationshipSpinnerStrings.add(RelationshipGrandparentString)
            relationshipSpinnerStrings.add(RelationshipAuntString)
            relationshipSpinnerStrings.add(RelationshipUncleString)
            introVH.relationshipSpinner.adapter = StringSpinnerAdapter(context, relationshipSpinnerStrings,
                ContextCompat.getColor(context, R.color.playfullyCream))

            return introVH
        } else if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sendcaregiverinviteitem_childrow, parent, false)
            return ChildViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.sendcaregiverinviteitem_submitrow, parent, false)
            return SubmitViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mValues[position]

        if (item.type == 0) {
            // Keeping this holder lets the getters and validateCaregiverInfo read the typed
            // values; a later bind of an intro row replaces it.
            caregiverInfoHolder = holder as IntroViewHolder
            caregiverInfoHolder!!.sendMessage.text = buildInvitePrompt(context, mProfileManager)
        } else if (item.type == 1) {
            val childVH = holder as ChildViewHolder
            // Stored so the shared click listener can find the list item, since the layout's tag
            // points back to this holder.
            childVH.childPosition = position

            setCheckMark(item, childVH)
            childVH.nameText.text = item.child?.fullName

            childVH.childLayout.tag = childVH
            childVH.childLayout.setOnClickListener(checkMarkClickListener)
        } else {
            val submitVH = holder as SubmitViewHolder
            submitVH.submitButton.text = context.getString(R.string.invite)
            submitVH.submitButton.tag = item
            submitVH.submitButton.setOnClickListener(submitListener)
        }
    }

    private fun setCheckMark(item: SendCaregiverInviteListItem, childHolder: ChildViewHolder) {
        if (item.selected) {
            childHolder.checkMarkCircle.visibility = View.VISIBLE
            childHolder.checkMarkCircle.setImageResource(R.drawable.completion_check_teal)
        } else {
            childHolder.checkMarkCircle.visibility = View.VISIBLE
            childHolder.checkMarkCircle.setImageResource(R.drawable.outline_button_teal)
        }
    }

    /**
     * One listener serves every child row. It flips the selected flag on the item in mValues, so
     * the state survives rebinding, then redraws the mark and adds the child to or removes it from
     * selectedChildren to match. Rows without a child are ignored.
     */
    private val checkMarkClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val childHolder = view.tag as ChildViewHolder
            val item = mValues[childHolder.childPosition]
            if (item.child == null) {
                return
            }

            item.selected = !item.selected
            setCheckMark(item, childHolder)

            if (item.selected) {
                selectedChildren.add(item.child!!)
            } else {
                selectedChildren.remove(item.child!!)
            }
        }
    }

    private val submitListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The tag was set to the submit row's item during bind.
            val item = view.tag as SendCaregiverInviteListItem
            clickListener.onInviteTapped(item)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class IntroViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val sendMessage: TextView = mView.findViewById(R.id.send_invite_message)
        val caregiverNameWrapper: TextInputLayout = mView.findViewById(R.id.name_wrapper)
        val caregiverName: TextView = mView.findViewById(R.id.caregiver_name)
        val caregiverEmailWrapper: TextInputLayout = mView.findViewById(R.id.email_wrapper)
        val caregiverEmail: TextView = mView.findViewById(R.id.caregiver_email)
        val relationshipSpinner: AppCompatSpinner = mView.findViewById(R.id.relationship_spinner)
    }

    inner class ChildViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val childLayout: ConstraintLayout = mView.findViewById(R.id.child_layout)
        val checkMarkCircle: ImageView = mView.findViewById(R.id.checkmark_circle)
        val nameText: TextView = mView.findViewById(R.id.child_name)
        /**
         * Zero until bind sets it to the row's position.
         */
        var childPosition: Int = 0
    }

    inner class SubmitViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val submitButton: MaterialButton = mView.findViewById(R.id.send_button)
    }
}
