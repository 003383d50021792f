/*
 * Fills a common activity card from an Activity: the image file goes to an image loader, and the
 * title, short description and time length go to three text views. setActivity and invalidateAll
 * set bits in mDirtyFlags under a lock and request a rebind. executeBindings takes and clears the
 * flags. When the activity bit (0x2) or the full-refresh bit (0x4) is set, it reads the activity
 * once and updates those four views. The click handler is only stored. The lock icon, overlay,
 * containers and last-played views are located but not changed by this binding.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;
import com.valnotro.playfully.activitiesfeed.ActivitiesFeedClickListener;
import com.valnotro.viewmodels.Activity;

public class CommonActivityCardBindingImpl extends CommonActivityCardBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four views have ids but no bound expression, so they take slots 8 to 11, after the eight
        // tagged views at 0 to 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.completed_check, 8);
        sViewsWithIds.put(R.id.last_played_label, 9);
        sViewsWithIds.put(R.id.last_played_text, 10);
        sViewsWithIds.put(R.id.milestone_container, 11);
    }

    public CommonActivityCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View[] roots) {
        // The layout is handled as an array of root views. mapBindings scans all of them to fill
        // 12 slots, and roots[0] is the root passed to the base class.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 12, sIncludes, sViewsWithIds));
    }
    private CommonActivityCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (android.widget.ImageView) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (com.valnotro.playfully.views.MilestoneThumbnailContainer) bindings[11]
            , (android.widget.TextView) bindings[3]
            );
        // These tags only served mapBindings in locating the views, so they are cleared before
        // setRootTag links the roots to this binding.
        this.activityImage.setTag(null);
        this.cardTitle.setTag(null);
        this.completedOverlay.setTag(null);
        this.description.setTag(null);
        this.detailsContainer.setTag(null);
        this.lastPlayedContainer.setTag(null);
        this.lockIcon.setTag(null);
        this.timeLabel.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the starting -1L with the full-refresh bit 0x4 alone, which the 0x6
                // mask in executeBindings still matches.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 goes to the click handler and id 2 to the activity; any other id returns false. A
        // value of the wrong type throws ClassCastException on the cast.
        if (3 == variableId) {
            setClickHandler((ActivitiesFeedClickListener) variable);
        }
        else if (2 == variableId) {
            setActivity((Activity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable ActivitiesFeedClickListener ClickHandler) {
        // Only stores the listener: no dirty bit, notification or rebind follows, and
        // executeBindings never reads it, so changing it alone updates no view.
        this.mClickHandler = ClickHandler;
    }

    @Override
    public void setActivity(@Nullable Activity Activity) {
        // The field is set first so the requested rebind reads this activity. Bit 0x2 is the one
        // executeBindings tests for an activity change.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one locked step keeps a setter that runs during
        // binding from being lost: it sets new bits, and another pass runs.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String activityTimeLength = null;
        com.valnotro.viewmodels.Activity activity = mActivity;
        java.lang.String activityShortDescription = null;
        java.lang.String activityImageFile = null;
        java.lang.String activityTitle = null;

        if ((dirtyFlags & 0x6L) != 0) {



                // With a null activity, all four strings stay null and are still passed to the
                // views below.
                if (activity != null) {
                    // read activity.shortDescription
                    activityShortDescription = activity.getShortDescription();
                    // read activity.imageFile
                    activityImageFile = activity.getImageFile();
                    // read activity.title
                    activityTitle = activity.getTitle();
                    // read activity.timeLength
                    activityTimeLength = activity.getTimeLength();
                }
        }

        if ((dirtyFlags & 0x6L) != 0) {

            // Example: after invalidateAll, dirtyFlags is 0x4, and 0x4 & 0x6 is non-zero, so all
            // four setters run even if setActivity was never called.
            com.valnotro.viewmodels.BindingUtilsKt.loadImageUrl(this.activityImage, activityImageFile);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardTitle, activityTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, activityShortDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeLabel, activityTimeLength);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L; 
}
