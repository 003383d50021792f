/*
 * Shows an invitation with a title, a prompt that names a child, and accept and decline buttons,
 * and passes each button tap on to an AcceptInviteListener. The init block inflates the layout and
 * wires the buttons once. setupAcceptInviteView then supplies the texts and the listener. Taps
 * that arrive before setup reach no listener and do nothing.
 */
package com.valnotro.playfully.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.valnotro.playfully.R

class AcceptInviteView : ConstraintLayout {

    /**
     * Stays null until setupAcceptInviteView runs, so the click lambdas use a safe call.
     */
    private var viewListener: AcceptInviteListener? = null

    private val titleLabel: TextView
    private val promptLabel: TextView
    private val acceptButton: MaterialButton
    private val declineButton: MaterialButton

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {

        // Inflate xml
        val inflater = LayoutInflater.from(context)
        // Attaching the inflated layout to this view makes its widgets children of it, which lets
        // the findViewById calls below find them.
        inflater.inflate(R.layout.accept_invite_view, this, true)

        // Grab views
        titleLabel = findViewById(R.id.title_label)
        promptLabel = findViewById(R.id.prompt_label)
        acceptButton = findViewById(R.id.accept_button)
        acceptButton.text = context.getString(R.string.accept)
        declineButton = findViewById(R.id.decline_button)
        declineButton.text = context.getString(R.string.decline)

        // Setup views
        acceptButton.setOnClickListener { viewListener?.onInviteAccepted() }
        declineButton.setOnClickListener { viewListener?.onInviteDeclined() }
    }

    fun setupAcceptInviteView(subjectLine: String?, childName: String?, listener: AcceptInviteListener) {
        viewListener = listener
        titleLabel.text = subjectLine
        promptLabel.text = context.getString(R.string.accept_invite_prompt, childName)
    }

}
