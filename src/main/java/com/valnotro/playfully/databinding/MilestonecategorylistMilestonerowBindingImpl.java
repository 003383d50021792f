/*
 * Fills a milestone row in the category list from a Milestone: the milestone text, the subcategory
 * text colored by the skill key, and the example text, which is hidden when null. Of the eleven
 * views only four are bound; the other seven are found by id through a fixed slot table and are
 * not written by this class. setMilestone and invalidateAll set dirty bits and ask for a rebind.
 * executeBindings later takes those bits under a lock and writes the four bound views in one pass.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;

public class MilestonecategorylistMilestonerowBindingImpl extends com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 4 to 10 hold views found by id, while slots 0 to 3 hold the root and the three
        // bound text views, so mapBindings is asked for eleven slots.
        sViewsWithIds.put(R.id.milestone_info_container, 4);
        sViewsWithIds.put(R.id.milestone_circle, 5);
        sViewsWithIds.put(R.id.milestone_circle_checked, 6);
        sViewsWithIds.put(R.id.age_text, 7);
        sViewsWithIds.put(R.id.see_games_container, 8);
        sViewsWithIds.put(R.id.chevron_image, 9);
        sViewsWithIds.put(R.id.see_games_text, 10);
    }
    // variables
    private long mDirtyFlags = -1L;

    public MilestonecategorylistMilestonerowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private MilestonecategorylistMilestonerowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the base constructor expects at that position; for
        // example, slot 7 becomes ageText and slot 1 becomes subcategoryText.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            );
        // Only the four bound views in slots 0 to 3 have their tags cleared; the seven id-only
        // views keep theirs.
        this.exampleText.setTag(null);
        this.milestoneRowLayout.setTag(null);
        this.milestoneText.setTag(null);
        this.subcategoryText.setTag(null);
        setRootTag(root);
        // Bit 0x2 ensures a first pass even if setMilestone is never called.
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
            // True while any bit remains, including the all-ones start value before invalidateAll
            // runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Uses the same variable id 4 as the intro row binding, so one setVariable(4, milestone)
        // call fills either kind of milestone row.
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
            // Sets bit 0x1 under the lock so it cannot be lost between the snapshot and the clear
            // in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes inside the same Milestone show only
        // after setMilestone or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen together, so bits set afterwards cause another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int milestoneSubcategoryTextVisibleVisibilityMgdOne = 0;
        java.lang.String milestoneExampleText = null;
        java.lang.String milestoneMilestoneSubcategory = null;
        com.valnotro.viewmodels.Milestone milestone = mMilestone;
        java.lang.String milestoneSkillKey = null;
        boolean milestoneSubcategoryTextVisible = false;
        java.lang.String milestoneMilestoneText = null;

        // Either a new milestone (0x1) or an invalidate (0x2) passes this mask; for example, flags
        // 0x1 give 0x1 & 0x3 = 1.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null milestone all four strings stay null: the texts receive null, the
                // skill key passed to the color adapter is null, and the example view is hidden.
                if (milestone != null) {
                    // read milestone.exampleText
                    milestoneExampleText = milestone.getExampleText();
                    // read milestone.milestoneSubcategory
                    milestoneMilestoneSubcategory = milestone.getMilestoneSubcategory();
                    // read milestone.milestoneSkillKey
                    milestoneSkillKey = milestone.getMilestoneSkillKey();
                    // read milestone.milestoneText
                    milestoneMilestoneText = milestone.getMilestoneText();
                }


                // read (milestone.exampleText) == (null)
                milestoneSubcategoryTextVisible = (milestoneExampleText) == (null);
            // Marks the branch in the local copy only, 0x8 for a null example and 0x4 otherwise,
            // matching the flag table below.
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
        // Uses the same mask as the read step, so the views are written exactly when the values
        // were read.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exampleText, milestoneExampleText);
            this.exampleText.setVisibility(milestoneSubcategoryTextVisibleVisibilityMgdOne);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.milestoneText, milestoneMilestoneText);
            // The subcategory text is set first and its color second; the skill key affects only
            // the color, never the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subcategoryText, milestoneMilestoneSubcategory);
            com.valnotro.viewmodels.BindingUtilsKt.setMilestoneCategoryTextColor(this.subcategoryText, milestoneSkillKey);
        }
    }
    /* flag mapping
        flag 0 (0x1L): milestone
        flag 1 (0x2L): null
        flag 2 (0x4L): !milestoneSubcategoryTextVisible
        flag 3 (0x8L): milestoneSubcategoryTextVisible
    flag mapping end*/
}
