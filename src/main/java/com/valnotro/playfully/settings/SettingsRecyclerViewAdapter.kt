/*
 * Builds the settings screen list, where each SettingsListItem's integer type serves directly as
 * the RecyclerView view type. onCreateViewHolder turns that type into one of five row layouts and
 * holders, and onBindViewHolder fills the holder from the item together with profile and app-flag
 * data read at bind time. Clicks run through six shared listeners built in init. Each listener
 * reads the SettingsListItem back from the clicked view's tag and passes it to the
 * SettingsRowClickListener callback for that row kind, so binding must set a view's tag before
 * attaching a listener. updateData swaps the whole list and redraws every row.
 */
package com.valnotro.playfully.settings

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding
import com.valnotro.utilities.DeviceInfo
import com.valnotro.utilities.longYearDateFormatter
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.PayWallProduct
import com.valnotro.viewmodels.getFullName

/**
 * [RecyclerView.Adapter] that can display and updates a list of
 * differing view types
 *
 */
class SettingsRecyclerViewAdapter(private val context: Context,
                                  private val clickListener: SettingsRowClickListener,
                                  private var mValues: List<SettingsListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once per adapter from the constructor context. Profile values are read from it on
     * each bind, so a profile change shows only after the rows are rebound, for example through
     * updateData.
     */
    private val mProfileManager = createDefaultProfileManager(context)
    /**
     * Supplies the paywall product list and subscription-management URL that the account status
     * row (type 0) checks against the user's current product id.
     */
    private val mAppFlagsManager = createDefaultAppFlagsManager(context)
    /**
     * Shared by every child row's Glide load: the infant profile drawable is shown as a
     * placeholder, and the loaded photo is cropped to a circle.
     */
    private val glideRequestOptions = RequestOptions().placeholder(AppCompatResources.getDrawable(context!!, R.drawable.ic_profile_pic_infant)).circleCrop()

    /**
     * Returns the item's own type number unchanged. The same numbers are therefore matched in both
     * onCreateViewHolder and onBindViewHolder, and the two must agree on which holder class a type
     * gets, or the cast in onBindViewHolder fails at runtime.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    /**
     * Keeps the given list and calls notifyDataSetChanged. With no diffing, every visible row is
     * rebound, which also re-reads profile and flag data.
     */
    fun updateData(updatedValues: List<SettingsListItem>) {
        this.mValues = updatedValues
        notifyDataSetChanged()
    }

    /**
     * Picks a layout and holder class by view type. Any type not named in a branch falls through
     * to the basic row layout at the end.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        //Rows that use the basic row layout
        if (viewType == 1 ||
        viewType == 2 ||
        viewType == 7 ||
        viewType == 8 ||
        viewType == 9 ||
        viewType == 10 ||
        viewType == 11 ||
        viewType == 14 ||
        viewType == 12 ||
        viewType == 15 ||
        viewType == 16) {
            // These types share one layout. setupRow decides per row between a title/subtitle pair
            // and a single centered line.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settingslist_basicrow, parent, false)
            return BasicRowViewHolder(view)

        } else if (viewType == 100) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settingslist_dividerrow, parent, false)
            return DividerRowViewHolder(view)

        } else if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settingslist_accountstatusrow, parent, false)
            // The upgrade button's label is set once, when the holder is created, rather than on
            // each bind. AccountStatusViewHolder.setupRow changes only the button's visibility.
            val uploadButton: MaterialButton = view.findViewById(R.id.upgrade_button)
            val payWallString = context.getString(R.string.upgrade_to_premium)
            uploadButton.text = payWallString
            return AccountStatusViewHolder(view)

        } else if (viewType == 5) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settingslist_addchildrow, parent, false)
            return AddChildViewHolder(view)

        } else if (viewType == 3 || viewType == 4) {
            // Types 3 and 4 share the child layout. Type 4 differs only at bind time, where it is
            // treated as not editable.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settingslist_childrow, parent, false)
            return ChildViewHolder(view)

        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settingslist_basicrow, parent, false)
            return BasicRowViewHolder(view)

        }
    }

    /**
     * Holds the views of the shared basic row. setupRow sets every view's state in both branches
     * of each choice, so a recycled holder carries no visibility from its previous row.
     */
    inner class BasicRowViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val badgeContainer : ConstraintLayout = mView.findViewById(R.id.badge_container)
        val badgeLabel : TextView = mView.findViewById(R.id.badge_number)
        val twoTextsContainer: ConstraintLayout = mView.findViewById(R.id.two_texts_container)
        val rowTitle : TextView = mView.findViewById(R.id.row_title)
        val rowSubtitle : TextView = mView.findViewById(R.id.row_subtitle)
        val rowSingleText : TextView = mView.findViewById(R.id.single_text)
        val chevron : ImageView = mView.findViewById(R.id.right_chevron)
        val fbImage : ImageView = mView.findViewById(R.id.fb_image)
        val dividerLine: View = mView.findViewById(R.id.divider_line)
        val rowLayout: ConstraintLayout = mView.findViewById(R.id.settings_basic_row)

        fun setupRow(title: String?,
                     rowText : String?,
                     centeredText : String?,
                     showChevron : Boolean,
                     showFBImage : Boolean,
                     rowType : Int,
                     dividerColor : Int,
                     backgroundColor : Int,
                     badgeNumber : Int) {
            // The two-text layout is used only when both title and rowText are non-null. Otherwise
            // centeredText is shown alone and any title is ignored. For example, setupRow("NAME",
            // null, "x", ...) shows only "x".
            if (title != null && rowText != null) {
                twoTextsContainer.visibility = View.VISIBLE
                rowTitle.text = title
                rowSubtitle.text = rowText
                rowSingleText.visibility = View.GONE
            } else {
                twoTextsContainer.visibility = View.GONE
                rowSingleText.visibility = View.VISIBLE
                rowSingleText.text = centeredText
            }

            //Set the copyright row typeface
            if (rowType == 10) {
                val typeface = Typeface.create("nunito_sans_regular", Typeface.NORMAL) // NORMAL: Normal Style
                rowSingleText.typeface = typeface
            } else {
                val typeface = Typeface.create("nunito_sans_bold", Typeface.BOLD) // BOLD: Bold Style
                rowSingleText.typeface = typeface
            }

            // INVISIBLE keeps the chevron's space in the layout, so the text stays aligned whether
            // or not the arrow is shown. The image below uses GONE and collapses instead.
            if (showChevron) {
                chevron.visibility = View.VISIBLE
            } else {
                chevron.visibility = View.INVISIBLE
            }

            if (showFBImage) {
                fbImage.visibility = View.VISIBLE
            } else {
                fbImage.visibility = View.GONE
            }

            dividerLine.setBackgroundColor(dividerColor)

            rowLayout.setBackgroundColor(backgroundColor)

            // A badge number of 0 hides the badge. Any other value is shown as a plain number, for
            // example 3 shows "3".
            if (badgeNumber == 0) {
                badgeContainer.visibility = View.GONE
            } else {
                badgeContainer.visibility = View.VISIBLE
                badgeLabel.text = badgeNumber.toString()
            }
        }
    }

    inner class DividerRowViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleText : TextView = mView.findViewById(R.id.divider_title)
        val dividerLine: View = mView.findViewById(R.id.divider)

        /**
         * Sets only the title and line color. A null title leaves the text view empty.
         */
        fun setupRow(title: String?, dividerColor : Int) {
                titleText.text = title
                dividerLine.setBackgroundColor(dividerColor)
        }
    }

    inner class AccountStatusViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val statusText : TextView = mView.findViewById(R.id.account_status_text)
        val upgradeButton : MaterialButton = mView.findViewById(R.id.upgrade_button)
        val detailsOrPromoButton : MaterialButton = mView.findViewById(R.id.details_or_promo_button)
        val cancelButton: MaterialButton = mView.findViewById(R.id.cancel_button)

        /**
         * Controls the three buttons from two flags. When showUpgrade is true, the cancel button
         * is hidden whatever showCancel says. The upgrade button's own tag and listener are wired
         * by the caller in onBindViewHolder, not here.
         */
        fun setupRow(text: String,
                     showUpgrade : Boolean,
                     showCancel : Boolean,
                     item : SettingsListItem) {
            statusText.text = text
            if (showUpgrade) {
                upgradeButton.visibility = View.VISIBLE
                cancelButton.visibility = View.GONE
                detailsOrPromoButton.visibility = View.VISIBLE
                // In the upgrade case, this button offers promo code entry, in red and upper case.
                // The item is stored in its tag for detailsOrPromoClickListener.
                detailsOrPromoButton.text = context.resources.getString(R.string.use_promo_code).toUpperCase()
                detailsOrPromoButton.setTextColor(ContextCompat.getColor(context, R.color.playfullyRed))
                detailsOrPromoButton.tag = item
                detailsOrPromoButton.setOnClickListener(detailsOrPromoClickListener)
            } else {
                upgradeButton.visibility = View.GONE
                // The cancel button appears only when upgrade is hidden and showCancel holds. In
                // the remaining case every button is hidden and its listener cleared.
                if (showCancel) {
                    cancelButton.visibility = View.VISIBLE
                    cancelButton.text = context.getString(R.string.cancel)
                    cancelButton.tag = item
                    cancelButton.setOnClickListener(cancelClickListener)
                    detailsOrPromoButton.visibility = View.GONE
                    detailsOrPromoButton.setOnClickListener(null)
                } else {
                    cancelButton.visibility = View.GONE
                    cancelButton.setOnClickListener(null)
                    detailsOrPromoButton.visibility = View.GONE
                    detailsOrPromoButton.setOnClickListener(null)
                }
            }
        }
    }

    inner class AddChildViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val rowLayout: ConstraintLayout = mView.findViewById(R.id.settings_addchild_row)
    }

    inner class ChildViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val childImage: ImageView = mView.findViewById(R.id.child_profile_icon)
        val currentlySelected: TextView = mView.findViewById(R.id.currently_selected_label)
        val childName : TextView = mView.findViewById(R.id.name)
        val birthdateTitle: TextView = mView.findViewById(R.id.birthdate_title)
        val birthdate : TextView = mView.findViewById(R.id.birthdate_label)
        val arrow : ImageView = mView.findViewById(R.id.right_arrow)
        val bottomDivider: View = mView.findViewById(R.id.child_divider_line)
        val rowLayout: ConstraintLayout = mView.findViewById(R.id.settings_child_row)


        /**
         * Fills the child row from the profile. The index argument is not read in this method.
         */
        fun setupRowWithChild(childProfile: ChildProfile,
                              index: Int,
                              isCurrentChild : Boolean,
                              isEditable : Boolean) {
            childName.text = childProfile.fullName

            val birthdateTitleText = childProfile.getSettingsBirthdayTitle(context)
            val birthdateText = childProfile.settingsBirthdayString
            birthdateTitle.text = birthdateTitleText
            birthdate.text = birthdateText

            val photoURL = mProfileManager.getChildPhotoURL(childProfile)

            // Loads the photo URL from the profile manager asynchronously into the round image,
            // using the shared options, so the placeholder shows until the load finishes.
            Glide.with(context!!)
                .load(photoURL)
                .apply(glideRequestOptions)
                .into(childImage)

            if (isCurrentChild) {
                currentlySelected.visibility = View.VISIBLE
            } else {
                currentlySelected.visibility = View.GONE
            }

            // The primary child's row gets a teal bottom line and every other child gets gray,
            // marking the primary one in the list.
            if (childProfile.isPrimary) {
                bottomDivider.setBackgroundColor(ContextCompat.getColor(context!!, R.color.playfullyTeal))
            } else {
                bottomDivider.setBackgroundColor(ContextCompat.getColor(context!!, R.color.playfullyIconGray))
            }

            // The arrow is shown only on editable rows, matching the click listener that
            // onBindViewHolder attaches only in that case.
            if (isEditable) {
                arrow.visibility = View.VISIBLE
            } else {
                arrow.visibility = View.GONE
            }
        }
    }

    //MILESTONE ROW VIEW HOLDER
    inner class MilestoneRowViewHolder(val binding: MilestonecategorylistMilestonerowBinding) : RecyclerView.ViewHolder(binding.root)


    override fun getItemCount(): Int = mValues.size

    /**
     * Each listener is a single shared instance for all rows of its kind. It does not capture a
     * position, only the tag of the view it is attached to.
     */
    private val basicRowClickListener: View.OnClickListener
    private val addChildRowClickListener: View.OnClickListener
    private val upgradeClickListener: View.OnClickListener
    private val cancelClickListener: View.OnClickListener
    private val detailsOrPromoClickListener: View.OnClickListener
    private val childClickListener: View.OnClickListener

    init {
        // The cast assumes the clicked view's tag holds a SettingsListItem. Each bind branch sets
        // the tag before attaching this listener.
        basicRowClickListener = View.OnClickListener { v ->
            val item = v.tag as SettingsListItem
            clickListener.onBasicRowClicked(item)
        }

        addChildRowClickListener = View.OnClickListener { v ->
            val item = v.tag as SettingsListItem
            clickListener.onAddChildRowClicked(item)
        }

        upgradeClickListener = View.OnClickListener { v ->
            val item = v.tag as SettingsListItem
            clickListener.onAccountStatusUpgradeClicked(item)
        }

        cancelClickListener = View.OnClickListener { v ->
            val item = v.tag as SettingsListItem
            clickListener.onAccountStatusCancelClicked(item)
        }

        detailsOrPromoClickListener = View.OnClickListener { v ->
            val item = v.tag as SettingsListItem
            clickListener.onAccountStatusPromoCodeClicked(item)
        }

        childClickListener = View.OnClickListener { v ->
            val item = v.tag as SettingsListItem
            clickListener.onChildRowClicked(item)
        }
    }


    /**
     * Dispatches on item.type and casts the holder to the class onCreateViewHolder made for that
     * type, then fills it. Most branches also store the item in the row's tag and attach the
     * matching shared listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = mValues[position]

        if (item.type == 1) {
            val vh = holder as BasicRowViewHolder
            // The title resource is shown upper-cased above the user's full name. This row has a
            // chevron and is clickable.
            val fullName = getFullName(mProfileManager.userProfile)
            var title = context.resources.getString(R.string.name).toUpperCase()
            vh.setupRow(title, fullName, null, true, false, 1, ContextCompat.getColor(context, R.color.playfullyTeal), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 2) {
            val vh = holder as BasicRowViewHolder
            // Falls back to the literal "none" when there is no profile or no email. This row gets
            // no chevron and no click listener in this branch.
            var email = "none";
            val me = mProfileManager.userProfile
            if (me != null && me.email != null) {
                email = me.email!!
            }

            //Provider 1 is a Facebook login
            if (me != null && me.provider == 1) {
                val title = context.resources.getString(R.string.email).toUpperCase()
                vh.setupRow(title, email, null, false, true, 2, ContextCompat.getColor(context, R.color.playfullyTeal), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            } else {
                val title = context.resources.getString(R.string.email).toUpperCase()
                vh.setupRow(title, email, null, false, false, 2, ContextCompat.getColor(context, R.color.playfullyTeal), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            }

        } else if (item.type == 7) {
            val vh = holder as BasicRowViewHolder
            vh.setupRow(null, null, context.resources.getString(R.string.contact_us), true, false, 7, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 8) {
            val vh = holder as BasicRowViewHolder
            vh.setupRow(null, null, context.resources.getString(R.string.delete_account), true, false, 8, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 9) {
            val vh = holder as BasicRowViewHolder
            vh.setupRow(null, null, context.resources.getString(R.string.terms_title), true, false, 9, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 10) {
            val vh = holder as BasicRowViewHolder
            // Builds the centered text by appending the app version string to fixed text. The
            // divider and background use the same gray, so no separate line shows, and no listener
            // is attached.
            val copyrightString = "Brightside Apps LLC \u00A9 2019.  Version " + DeviceInfo.getAppVersionString(context)
            vh.setupRow(null, null, copyrightString, false, false, 10, ContextCompat.getColor(context, R.color.playfullyBackgroundGray), ContextCompat.getColor(context, R.color.playfullyBackgroundGray), 0)

        } else if (item.type == 11) {
            val vh = holder as BasicRowViewHolder
            vh.setupRow(null, null, context.resources.getString(R.string.meet_our_team), true, false, 11, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 100) {
            val vh = holder as DividerRowViewHolder
            // The section header text comes from the item's own title rather than a string
            // resource.
            vh.setupRow(item.title, ContextCompat.getColor(context, R.color.playfullyIconGray))

        } else if (item.type == 0) {
            val vh = holder as AccountStatusViewHolder

            // Defaults are upgrade shown and cancel hidden. The branches below only change them
            // when a matching premium product is found.
            var accountStatusTitle = ""
            var showUpgradeButton = true
            var showCancelButton = false

            val flags = mAppFlagsManager.appFlags
            val me = mProfileManager.userProfile
            // A non-empty current product id sends the row down the product path. Without one,
            // only the account expiration date decides the text.
            if (me != null && !me.currentProductId.isNullOrEmpty()) {
                //We have a purchased product id - what are they saying about it?
                var matchingProduct: PayWallProduct? = null
                var hasPremiumProduct = false

                if (flags != null && flags.allPaywallProducts != null) {
                    //We are looking for the product that matches the product id...
                    for (payWallProduct in flags.allPaywallProducts!!) {
                        if (payWallProduct.productId == me.currentProductId) {
                            matchingProduct = payWallProduct
                            break
                        }
                    }
                }

                if (matchingProduct != null) {
                    hasPremiumProduct = true
                    accountStatusTitle = "Your Plan: " + matchingProduct.headline
                    // Cancel needs all three: flags present, a non-empty manage-subscriptions URL,
                    // and a cancelable product. For example, a cancelable product with an empty
                    // URL keeps cancel hidden.
                    showCancelButton = flags != null && !flags.manageSubscriptionsURL.isNullOrEmpty() && matchingProduct.isCancelable
                }

                if (hasPremiumProduct) {
                    //Upgrade is only offered again once the purchase has expired
                    showUpgradeButton = false

                    // The suffix follows the headline directly. A headline "Annual" in a trial
                    // gives "Your Plan: Annual Trial".
                    if (me.inTrialPeriod) {
                        //User is in Trial paywall purchase - show trial status
                        accountStatusTitle += " Trial"
                    }

                    if (me.accountExpirationDate != null) {
                        //We have an account expiration as well - append
                        val dateString = longYearDateFormatter.format(me.accountExpirationDate)
                        // An expired purchase brings the upgrade button back. Since setupRow then
                        // hides cancel, a cancelable but expired plan shows "Your Plan: Annual
                        // Trial, expired <date>" with upgrade but no cancel.
                        if (mProfileManager.isTrialOrPremiumPurchaseExpired()) {
                            accountStatusTitle += ", expired " + dateString
                            showUpgradeButton = true
                        } else {
                            accountStatusTitle += ", expires " + dateString
                        }
                    }
                } else {
                    //No product match - show free status
                    accountStatusTitle = context.resources.getString(R.string.free)
                }
            } else {
                //NO product id - need to show trial/expiration status

                if (me != null && me.accountExpirationDate != null) {
                    //We have an account expiration - show trial or expired status
                    val dateString = longYearDateFormatter.format(me.accountExpirationDate)
                    // With an expiration date but no product id, an unexpired date reads "Premium
                    // Trial, expires <date>". Once expired, the limited-access string resource is
                    // used, and upgrade stays shown in both cases.
                    if (mProfileManager.isTrialOrPremiumPurchaseExpired()) {
                        accountStatusTitle = context.resources.getString(R.string.free_limited_access)
                    } else {
                        accountStatusTitle = "Premium Trial, expires " + dateString
                    }

                } else {
                    accountStatusTitle = "Free, Limited Access"
                }
            }

            // The final title and flags are applied after all branches have finished building the
            // text.
            vh.setupRow(accountStatusTitle, showUpgradeButton, showCancelButton, item)

            // The upgrade button's tag is cleared along with its listener when the button is
            // hidden, so a recycled holder does not keep the previous item.
            if (showUpgradeButton) {
                vh.upgradeButton.tag = item
                vh.upgradeButton.setOnClickListener(upgradeClickListener)
            } else {
                vh.upgradeButton.tag = null
                vh.upgradeButton.setOnClickListener(null)
            }
        } else if (item.type == 5) {

            val vh = holder as AddChildViewHolder

            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(addChildRowClickListener)

        } else if (item.type == 3 || item.type == 4) {

            val vh = holder as ChildViewHolder

            // Rows without a childProfile are skipped here and get no text or listener on this
            // bind.
            if (item.childProfile != null) {
                val currentChildProfile = mProfileManager.currentChildProfile
                // The current child is matched by childId against the profile manager's current
                // child, which marks the "currently selected" label.
                val isCurrentChild = item.childProfile!!.childId == currentChildProfile?.childId

                //Graduated children (type 4) cannot be edited
                val isEditable = item.type != 4

                vh.setupRowWithChild(item.childProfile!!, position, isCurrentChild, isEditable)

                // Only editable rows store the item and get childClickListener. Type 4 rows have
                // their listener removed, so tapping them does nothing.
                if (isEditable) {
                    vh.rowLayout.tag = item
                    vh.rowLayout.setOnClickListener(childClickListener)
                } else {
                   vh.rowLayout.setOnClickListener(null)
                }
            }

        } else if (item.type == 14) {
            val vh = holder as BasicRowViewHolder

            var pendingInviteCount = 0
            // The badge counts invites only while displayedPendingInviteBadge is false. Once it is
            // true, the profile is skipped, the count stays 0, and setupRow hides the badge.
            val profile = if (!mProfileManager.displayedPendingInviteBadge) mProfileManager.userProfile else null
            if (profile != null) {
                // Sent and received pending invites are added, with a missing list counting as 0.
                // For example, 2 sent and 1 received give a badge of 3.
                pendingInviteCount += profile.pendingInvitesSent?.size ?: 0
                pendingInviteCount += profile.pendingInvitesReceived?.size ?: 0
            }

            val title = item.title
            vh.setupRow(null, null, title, true, false, 14, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), pendingInviteCount)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 12) {
            val vh = holder as BasicRowViewHolder
            // Like the type 14 row, this row takes its text from item.title instead of a string
            // resource.
            vh.setupRow(null, null, item.title, true, false, 12, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 15) {
            val vh = holder as BasicRowViewHolder
            vh.setupRow(null, null, context.resources.getString(R.string.log_out), true, false, 15, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        } else if (item.type == 16) {
            val vh = holder as BasicRowViewHolder
            vh.setupRow(null, null, context.resources.getString(R.string.activate_partner_content), true, false, 16, ContextCompat.getColor(context, R.color.playfullyIconGray), ContextCompat.getColor(context, R.color.playfullyCream), 0)
            vh.rowLayout.tag = item
            vh.rowLayout.setOnClickListener(basicRowClickListener)

        }
    }
}
