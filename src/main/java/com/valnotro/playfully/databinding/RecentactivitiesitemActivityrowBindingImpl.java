/*
 * Copies four properties of an Activity into the recent-activities row: title, short description,
 * image file and time length. The static block gives the id-only views slots 5 to 11, mapBindings
 * fills a 12-slot array from the root, and the private constructor casts those slots into the
 * parent's fields. setActivity, or setVariable with id 2, stores the activity, sets dirty bit 0x1
 * and asks for a rebind, while invalidateAll sets 0x2 instead. executeBindings later takes and
 * clears the flags under the object lock and writes the four values. The did-it button, lock icon,
 * overlay, check, confetti view, divider and guideline are never written.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;

public class RecentactivitiesitemActivityrowBindingImpl extends RecentactivitiesitemActivityrowBinding  {

    /**
     * Null because the layout has no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 4 go to the views that receive values (0 root, 1 image, 2 title, 3 time
        // label, 4 description), so these id-only views start at 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.did_it_button, 5);
        sViewsWithIds.put(R.id.image_end, 6);
        sViewsWithIds.put(R.id.lock_icon, 7);
        sViewsWithIds.put(R.id.completed_overlay, 8);
        sViewsWithIds.put(R.id.completed_check, 9);
        sViewsWithIds.put(R.id.confetti_view, 10);
        sViewsWithIds.put(R.id.divider_line, 11);
    }

    public RecentactivitiesitemActivityrowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the slot count, one per index from 0 through 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private RecentactivitiesitemActivityrowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (nl.dionsegijn.konfetti.KonfettiView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        // mapBindings finds the bound views by their tags; clearing the tags afterward leaves them
        // free for other use.
        this.activityImage.setTag(null);
        this.activityTitle.setTag(null);
        this.description.setTag(null);
        this.recentActivitiesActivityLayout.setTag(null);
        this.timeLabel.setTag(null);
        // Stores this binding on the root so a later bind on that view returns it.
        setRootTag(root);
        // Forces a first full pass, so the views are written even if setActivity is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces any pending 0x1 bit. Both bits fall inside the 0x3 mask that
                // executeBindings tests, so either way the result is the same full write.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any flag is set, meaning a pass has been scheduled but has not yet run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the activity variable, the same id passed to notifyPropertyChanged below.
        // Any other id leaves state unchanged and returns false, and a non-Activity value throws
        // ClassCastException.
        if (2 == variableId) {
            setActivity((com.valnotro.viewmodels.Activity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.valnotro.viewmodels.Activity Activity) {
        // The value is stored before the flag is set, so the pass that the flag triggers reads the
        // new activity.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on this binding hear about the change before the rebind is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because the parent was given zero local fields, so no observed field can
        // request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and the clear happen under one lock, so a setActivity arriving mid-pass
            // sets a new bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String activityShortDescription = null;
        java.lang.String activityImageFile = null;
        // The activity is read once into a local, so all four values come from the same object.
        com.valnotro.viewmodels.Activity activity = mActivity;
        java.lang.String activityTimeLength = null;
        java.lang.String activityTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null activity leaves all four strings null, and the views are given null. For
                // example, on the first pass the flags are 0x2, and 0x2 & 0x3 = 2, so with no
                // activity set every view is blanked this way.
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
        // This uses the same mask as above, so a pass that finds the flags already zero writes
        // nothing.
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
