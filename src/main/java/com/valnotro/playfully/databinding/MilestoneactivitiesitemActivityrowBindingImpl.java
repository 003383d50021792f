/*
 * Fills one activity row from a LightActivity: the image view gets the image file through
 * loadImageUrl, and three text views get the title, short description and time length.
 * setActivity, or setVariable with id 2, stores the object and sets dirty bit 0x1. invalidateAll
 * sets bit 0x2, and both ask for a rebind. executeBindings later takes and clears those bits and
 * pushes the values into the views. The constructor calls invalidateAll, so the first pass runs
 * even if no activity was set; in that case every view is handed null.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;

public class MilestoneactivitiesitemActivityrowBindingImpl extends com.valnotro.playfully.databinding.MilestoneactivitiesitemActivityrowBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have an id but no bound value get fixed slots 5 to 8 of the nine-slot
        // bindings array, while slots 0 to 4 hold the root and the four bound views, as the casts
        // in the constructor show.
        sViewsWithIds.put(R.id.image_end, 5);
        sViewsWithIds.put(R.id.lock_icon, 6);
        sViewsWithIds.put(R.id.last_played_label, 7);
        sViewsWithIds.put(R.id.top_separator, 8);
    }
    // variables
    private long mDirtyFlags = -1L;

    public MilestoneactivitiesitemActivityrowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MilestoneactivitiesitemActivityrowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tag on each of the five views taken from slots 0 to 4; the four id-only views
        // keep theirs.
        this.activityImage.setTag(null);
        this.activityTitle.setTag(null);
        this.description.setTag(null);
        this.recentActivitiesActivityLayout.setTag(null);
        this.timeLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x2 instead of OR-ing, which is enough because
                // executeBindings treats bits 0x1 and 0x2 the same way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the all-ones start value that exists before the
            // constructor reaches invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the only variable this row accepts; any other id returns false and leaves the
        // row untouched, and a value for id 2 that is not a LightActivity fails the cast.
        if (2 == variableId) {
            setActivity((com.valnotro.viewmodels.LightActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.valnotro.viewmodels.LightActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to read and clear it,
            // so a change made during a pass survives for the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count given to super is 0, so no observable fields are tracked and no
        // field change ever causes a rebind from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step, so any bits set after this point
            // schedule a further pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String activityImageFile = null;
        com.valnotro.viewmodels.LightActivity activity = mActivity;
        java.lang.String activityTitle = null;
        java.lang.String activityShortDescription = null;
        java.lang.String activityTimeLength = null;

        // Mask 0x3 covers both a new activity (0x1) and invalidateAll (0x2); for example, flags
        // 0x2 give 0x2 & 0x3 = 2, so the getters still run.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null activity all four locals stay null, so every view receives null
                // instead of keeping its old value.
                if (activity != null) {
                    // read activity.imageFile
                    activityImageFile = activity.getImageFile();
                    // read activity.title
                    activityTitle = activity.getTitle();
                    // read activity.shortDescription
                    activityShortDescription = activity.getShortDescription();
                    // read activity.timeLength
                    activityTimeLength = activity.getTimeLength();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The image goes through the app's loadImageUrl adapter, while the three texts go
            // through the library's TextViewBindingAdapter.setText.
            com.valnotro.viewmodels.BindingUtilsKt.loadImageUrl(this.activityImage, activityImageFile);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.activityTitle, activityTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, activityShortDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeLabel, activityTimeLength);
        }
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
