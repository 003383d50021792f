/*
 * Fills the image card from an Activity and a UserProfile, and routes taps on the milestone area
 * to the click handler. Each setter stores its value, sets one bit in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits under the instance lock, then rewrites
 * only the views whose inputs changed. Bit 3 means a full refresh: invalidateAll sets only that
 * bit, and it is the only bit that attaches the two click listeners. Taps reach
 * _internalCallbackOnClick, which reads the current activity and handler at that moment.
 */
package com.valnotro.playfully.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;

/**
 * Implementing Listener lets the two callback objects made in the constructor call back into
 * _internalCallbackOnClick with their source id.
 */
public class ActivitydetailsitemImageBindingImpl extends ActivitydetailsitemImageBinding implements com.valnotro.playfully.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views found by id; this fills slots 8 to
     * 16, while slots 0 to 7 hold the root and the tagged views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so no nested bindings are made.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.milestone_learn_more_button, 8);
        sViewsWithIds.put(R.id.left_border, 9);
        sViewsWithIds.put(R.id.right_border, 10);
        sViewsWithIds.put(R.id.materials_label, 11);
        sViewsWithIds.put(R.id.last_played_container, 12);
        sViewsWithIds.put(R.id.last_played_label, 13);
        sViewsWithIds.put(R.id.reminder_container, 14);
        sViewsWithIds.put(R.id.reminder_label, 15);
        sViewsWithIds.put(R.id.milestones_label, 16);
    }
    /**
     * Uses source id 2 and is attached to milestoneLearnMoreButton.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Uses source id 1 and is attached to milestoneContainer.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ActivitydetailsitemImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seventeen slots cover indices 0 to 16: the root, seven tagged views and nine id-mapped
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivitydetailsitemImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which is why
        // onFieldChange has no cases. Each cast picks its view's slot; for example, slot 0 is the
        // root ConstraintLayout and slot 7 is the MilestoneThumbnailContainer.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (com.valnotro.playfully.views.MilestoneThumbnailContainer) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.TextView) bindings[2]
            );
        // The tags on these eight views were used only to find them during lookup, so they are
        // cleared afterward.
        this.activityImage.setTag(null);
        this.detailsContainer.setTag(null);
        this.lastPlayedText.setTag(null);
        this.mainCardLayout.setTag(null);
        this.materials.setTag(null);
        this.milestoneContainer.setTag(null);
        this.reminderText.setTag(null);
        this.timeLabel.setTag(null);
        // Stores this binding on the root view so a later lookup from that view returns this
        // instance.
        setRootTag(root);
        // listeners
        this.mCallback2 = new com.valnotro.playfully.generated.callback.OnClickListener(this, 2);
        // Both callbacks must exist before invalidateAll, because the first executeBindings
        // attaches them; ids 1 and 2 select the case in _internalCallbackOnClick.
        this.mCallback1 = new com.valnotro.playfully.generated.callback.OnClickListener(this, 1);
        // Forces a first full bind, so the views and listeners are set even if no variable is ever
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the flags instead of adding to them, because bit 3
                // alone passes every check in executeBindings: 0x8 & 0xe, 0x8 & 0xc and 0x8 & 0x8
                // are all nonzero.
                mDirtyFlags = 0x8L;
        }
        // Schedules executeBindings instead of running it now, so several setter calls before the
        // next frame share one pass.
        requestRebind();
    }

    /**
     * True while any bit is set, that is, between a setter or invalidateAll and the next
     * executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets generic code set a variable by numeric id. Unknown ids return false and change nothing,
     * and a value of the wrong type fails the cast with a ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3: clickHandler, 6: user, 2: activity
        if (3 == variableId) {
            setClickHandler((com.valnotro.playfully.activitydetails.ActivityDetailsClickListener) variable);
        }
        else if (6 == variableId) {
            setUser((com.valnotro.viewmodels.UserProfile) variable);
        }
        else if (2 == variableId) {
            setActivity((com.valnotro.viewmodels.Activity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets only bit 0, and no mask in executeBindings includes bit 0 (0xe, 0xc and 0x8 all leave
     * it out), so a new handler redraws nothing; clicks read mClickHandler when they happen.
     */
    @Override
    public void setClickHandler(@Nullable com.valnotro.playfully.activitydetails.ActivityDetailsClickListener ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property-change listeners using the same id that setVariable accepts for this
        // variable.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Bit 1 reaches only the 0xe branch, so a new user refreshes just lastPlayedText; the image,
     * materials, reminder and time keep their values.
     */
    @Override
    public void setUser(@Nullable com.valnotro.viewmodels.UserProfile User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Bit 2 passes both 0xe and 0xc, so all five activity-driven views update; the listeners do
     * not, because they need bit 3.
     */
    @Override
    public void setActivity(@Nullable com.valnotro.viewmodels.Activity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Always false, because no observable fields are watched and there is never a field change to
     * handle.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under one lock means a setter that runs during this pass is kept
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valnotro.playfully.activitydetails.ActivityDetailsClickListener clickHandler = mClickHandler;
        com.valnotro.viewmodels.UserProfile user = mUser;
        com.valnotro.viewmodels.Activity activity = mActivity;
        java.lang.String materialsMultiLineDisplayStringActivity = null;
        java.lang.String mReminderDisplayString = null;
        com.valnotro.viewmodels.CompletedActivityInfo activityCompletedInfo = null;
        java.lang.String lastPlayedStringActivityCompletedInfoUser = null;
        java.lang.String activityImageFile = null;
        com.valnotro.viewmodels.Reminder activityReminder = null;
        java.lang.String activityTimeLength = null;

        // Runs when the user, the activity or a full refresh is pending; the last-played text
        // needs both the user and the activity.
        if ((dirtyFlags & 0xeL) != 0) {


            // The activity-only values are computed only for bit 2 or 3. When just the user is
            // dirty they stay null, but they are not written, because the matching 0xc check below
            // fails too.
            if ((dirtyFlags & 0xcL) != 0) {
                    // read activity
                    if (activity != null) {
                        // read activity.MaterialsMultiLineDisplayString
                        materialsMultiLineDisplayStringActivity = activity.getMaterialsMultiLineDisplayString();
                        // read activity.Reminder
                        activityReminder = activity.getReminder();
                        // read activity.ImageFile
                        activityImageFile = activity.getImageFile();
                        // read activity.TimeLength
                        activityTimeLength = activity.getTimeLength();
                    }


                    // read activity.GetReminderString(activity.Reminder)
                    mReminderDisplayString = activity != null ? activity.getReminderString(activityReminder) : null;
            }

                // read activity.CompletedInfo
                activityCompletedInfo = (activity) != null ? activity.getCompletedInfo() : null;

                // read activity.GetLastPlayedString(activity.CompletedInfo, user)
                lastPlayedStringActivityCompletedInfoUser = (activity) != null ? activity.getLastPlayedString(activityCompletedInfo, user) : null;
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {

            // Worked case: after setActivity alone, dirtyFlags is 0x4, and 0x4 & 0xc is 4, so
            // these four views update; with a null activity they all receive null.
            com.valnotro.viewmodels.BindingUtilsKt.loadImageUrl(this.activityImage, activityImageFile);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.materials, materialsMultiLineDisplayStringActivity);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reminderText, mReminderDisplayString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeLabel, activityTimeLength);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A null activity gives null, which the text view receives as its text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastPlayedText, lastPlayedStringActivityCompletedInfoUser);
        }
        // Listeners are attached only on a full refresh; the callbacks are final and look up the
        // handler at tap time, so they never need replacing.
        if ((dirtyFlags & 0x8L) != 0) {

            this.milestoneContainer.setOnClickListener(mCallback1);
            this.milestoneLearnMoreButton.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each callback object in the constructor.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // activity
                com.valnotro.viewmodels.Activity activity = mActivity;
                // clickHandler
                com.valnotro.playfully.activitydetails.ActivityDetailsClickListener clickHandler = mClickHandler;



                // A null handler makes the tap do nothing; the activity is passed as is, so it may
                // be null.
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {



                    clickHandler.onMilestonesTapped(activity);
                }
                break;
            }
            // The learn-more button does the same as tapping the thumbnails: both cases call
            // onMilestonesTapped with the current activity.
            case 2: {
                // localize variables for thread safety
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // activity
                com.valnotro.viewmodels.Activity activity = mActivity;
                // clickHandler
                com.valnotro.playfully.activitydetails.ActivityDetailsClickListener clickHandler = mClickHandler;



                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {



                    clickHandler.onMilestonesTapped(activity);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): user
        flag 2 (0x4L): activity
        flag 3 (0x8L): null
    flag mapping end*/
}
