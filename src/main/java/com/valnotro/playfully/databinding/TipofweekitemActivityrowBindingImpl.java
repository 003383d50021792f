/*
 * Fills the tip-of-week activity row from a LightActivity, writing its title, short description,
 * image file and time length into four views. The static block puts the id-only views in slots 5
 * to 8, mapBindings fills a 9-slot array from the root, and the private constructor casts the
 * slots into the parent's fields. setActivity, or setVariable with id 2, stores the value, sets
 * dirty bit 0x1 and requests a rebind, while invalidateAll sets 0x2. executeBindings then takes
 * and clears the flags under the lock and writes all four views. The last-played label, lock icon,
 * divider and guideline are never written here.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;

public class TipofweekitemActivityrowBindingImpl extends TipofweekitemActivityrowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 4 hold the root and the four written views (1 image, 2 title, 3 time label, 4
        // description), so the id-only views begin at 5.
        sViewsWithIds.put(R.id.image_end, 5);
        sViewsWithIds.put(R.id.lock_icon, 6);
        sViewsWithIds.put(R.id.last_played_label, 7);
        sViewsWithIds.put(R.id.divider_line, 8);
    }

    public TipofweekitemActivityrowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots cover indices 0 through 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private TipofweekitemActivityrowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // The tags that let mapBindings find the bound views are cleared once mapping is done.
        this.activityImage.setTag(null);
        this.activityTitle.setTag(null);
        this.description.setTag(null);
        this.timeLabel.setTag(null);
        this.tipOfWeekActivityLayout.setTag(null);
        // Links the root to this binding so that bind on the same view finds it.
        setRootTag(root);
        // Marks everything dirty so the first pass writes the views even with no activity set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than adds to the flags; 0x2 alone still passes the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever a flag is set, that is, while a scheduled pass has not yet run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the activity variable. Other ids return false without changing anything, and a
        // value that is not a LightActivity throws ClassCastException.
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
        // The value is stored before the flag is set, so the pass that the flag triggers sees the
        // new value.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 2 are notified before the rebind request.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields were registered (the count passed was 0), so nothing observed can
        // trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing inside the same lock means a setActivity during the pass re-marks the
            // binding, and the next pass picks it up.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String activityShortDescription = null;
        java.lang.String activityImageFile = null;
        com.valnotro.viewmodels.LightActivity activity = mActivity;
        java.lang.String activityTimeLength = null;
        java.lang.String activityTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null activity the strings stay null and the views are blanked. For
                // example, after setActivity(null) the flags are 0x1, and 0x1 & 0x3 = 1, so the
                // block runs and every view gets null.
                if (activity != null) {
                    // read activity.shortDescription
                    activityShortDescription = activity.getShortDescription();
                    // read activity.imageFile
                    activityImageFile = activity.getImageFile();
                    // read activity.timeLength
                    activityTimeLength = activity.getTimeLength();
                    // read activity.title
                    activityTitle = activity.getTitle();
                }
        }
        // This uses the same mask, so a pass with zero flags writes nothing.
        if ((dirtyFlags & 0x3L) != 0) {
            com.valnotro.viewmodels.BindingUtilsKt.loadImageUrl(this.activityImage, activityImageFile);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.activityTitle, activityTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, activityShortDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeLabel, activityTimeLength);
        }
    }
    // dirty flag: 0x1L activity, 0x2L invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
