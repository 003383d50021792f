/*
 * Shows a ChildProfile's age, corrected age and profile text in the child header, and leaves the
 * profile icon unbound. setChild stores the profile, raises dirty bit 0x1 and schedules a rebind.
 * executeBindings copies and clears the flags under the lock, reads three strings when the profile
 * is non-null, and writes them to the three text views. A null profile writes null into all three.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;

public class FragmentMilestonesfeeditemChildheaderBindingImpl extends FragmentMilestonesfeeditemChildheaderBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the icon is found by id, in slot 4; slots 0 to 3 are tagged views whose tags the
        // constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.child_profile_icon, 4);
    }

    public FragmentMilestonesfeeditemChildheaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the bindings array size, covering slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentMilestonesfeeditemChildheaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the parent's parameters: banner from slot 1, layout 0, icon 4,
        // corrected age 2, profile text 3.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.childAgeBanner.setTag(null);
        this.childHeaderLayout.setTag(null);
        this.correctedAgeText.setTag(null);
        this.profileText.setTag(null);
        setRootTag(root);
        // Requests the first bind so the text views are filled before any setChild call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // 8 is the id used for the child variable, matching notifyPropertyChanged in setChild;
        // other ids return false.
        if (8 == variableId) {
            setChild((com.valnotro.viewmodels.ChildProfile) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChild(@Nullable com.valnotro.viewmodels.ChildProfile Child) {
        this.mChild = Child;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind; a new or
        // changed profile must be passed through setChild.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valnotro.viewmodels.ChildProfile child = mChild;
        java.lang.String childCorrectedAgeString = null;
        java.lang.String childAgeString = null;
        java.lang.String childProfileText = null;

        // Either a new child (0x1) or a full invalidate (0x2) triggers the reads; for example, the
        // constructor's flags 0x2 pass the 0x3 test.
        if ((dirtyFlags & 0x3L) != 0) {



                if (child != null) {
                    // read child.correctedAgeString
                    childCorrectedAgeString = child.getCorrectedAgeString();
                    // read child.ageString
                    childAgeString = child.getAgeString();
                    // read child.profileText
                    childProfileText = child.getProfileText();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Each view gets its own getter's result: ageString goes to the banner and
            // correctedAgeString to the corrected age view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.childAgeBanner, childAgeString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.correctedAgeText, childCorrectedAgeString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.profileText, childProfileText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): child
        flag 1 (0x2L): null
    flag mapping end*/
}
