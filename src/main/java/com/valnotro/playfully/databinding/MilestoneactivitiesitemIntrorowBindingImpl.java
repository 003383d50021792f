/*
 * Fills the milestone intro row from a Milestone. The skill key picks the category text color and
 * the small icon, the milestone text fills one text view, and the example text fills another that
 * is hidden when the example is null. setMilestone and invalidateAll set dirty bits and request a
 * rebind, and executeBindings later takes them under a lock and writes every bound view in one
 * pass. All five views are bound, so no id-to-slot table is needed and the bindings array has five
 * slots.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MilestoneactivitiesitemIntrorowBindingImpl extends com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null because each of the five slots is filled from a bound view, so no id-only views
        // need extra slots.
        sViewsWithIds = null;
    }
    // variables
    private long mDirtyFlags = -1L;

    public MilestoneactivitiesitemIntrorowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private MilestoneactivitiesitemIntrorowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // All five views are cleared, matching the five slots cast above.
        this.categorySubcategoryText.setTag(null);
        this.exampleText.setTag(null);
        this.introRowLayout.setTag(null);
        this.milestoneIcon.setTag(null);
        this.milestoneText.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first pass writes the views even before a milestone is set.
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
        // Variable id 4 maps to the milestone; any other id returns false and changes nothing.
        if (4 == variableId) {
            setMilestone((com.valnotro.viewmodels.Milestone) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMilestone(@Nullable com.valnotro.viewmodels.Milestone Milestone) {
        this.mMilestone = Milestone;
        synchronized(this) {
            // Sets bit 0x1 under the lock, then notifyPropertyChanged(4) informs listeners of the
            // milestone property.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered, so a change made inside the
        // same Milestone object shows only after setMilestone or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step, so bits set during the pass lead to
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int milestoneSubcategoryTextVisibleVisibilityMgdOne = 0;
        java.lang.String milestoneSkillKey = null;
        com.valnotro.viewmodels.Milestone milestone = mMilestone;
        java.lang.String milestoneExampleText = null;
        boolean milestoneSubcategoryTextVisible = false;
        java.lang.String milestoneMilestoneText = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null milestone leaves all three strings null; the example then counts as
                // missing, so its view is hidden and both adapters get a null skill key.
                if (milestone != null) {
                    // read milestone.exampleText
                    milestoneExampleText = milestone.getExampleText();
                    // read milestone.milestoneSkillKey
                    milestoneSkillKey = milestone.getMilestoneSkillKey();
                    // read milestone.milestoneText
                    milestoneMilestoneText = milestone.getMilestoneText();
                }


                // read (milestone.exampleText) == (null)
                milestoneSubcategoryTextVisible = (milestoneExampleText) == (null);
            // Records the chosen branch in the local copy only: 0x8 when the example is null, 0x4
            // otherwise, as the flag table below lists; mDirtyFlags is not changed.
            if((dirtyFlags & 0x3L) != 0) {
                if(milestoneSubcategoryTextVisible) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read (milestone.exampleText) == (null) ? View.GONE : View.VISIBLE
                milestoneSubcategoryTextVisibleVisibilityMgdOne = ((milestoneSubcategoryTextVisible) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // categorySubcategoryText receives only a color from the skill key here, and its text
            // is not bound; the same key also picks the icon two lines below.
            com.valnotro.viewmodels.BindingUtilsKt.setMilestoneCategoryTextColor(this.categorySubcategoryText, milestoneSkillKey);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exampleText, milestoneExampleText);
            // GONE rather than INVISIBLE, so a missing example takes no room in the layout.
            this.exampleText.setVisibility(milestoneSubcategoryTextVisibleVisibilityMgdOne);
            com.valnotro.viewmodels.BindingUtilsKt.setSmallImageForMilestoneCategory(this.milestoneIcon, milestoneSkillKey);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.milestoneText, milestoneMilestoneText);
        }
    }
    /* flag mapping
        flag 0 (0x1L): milestone
        flag 1 (0x2L): null
        flag 2 (0x4L): !milestoneSubcategoryTextVisible
        flag 3 (0x8L): milestoneSubcategoryTextVisible
    flag mapping end*/
}
