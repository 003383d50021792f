/*
 * Binds one Milestone to a row of four views, all located through their tags because no id map is
 * used. setMilestone stores the value, sets dirty bit 0x1 and schedules a rebind. executeBindings
 * reads three fields from the milestone and upper-cases the category. It sends the skill key to
 * two adapters, one for the category colour and one for the small icon. A null milestone leaves
 * every value null, and each view is still written with that null.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentMilestonesdialogitemMilestoneBindingImpl extends FragmentMilestonesdialogitemMilestoneBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is located by id: all four slots come from tagged views, which is why the
        // constructor clears all four tags.
        sViewsWithIds = null;
    }

    public FragmentMilestonesdialogitemMilestoneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the bindings array size, covering slots 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentMilestonesdialogitemMilestoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent expects category, icon, text, then layout, so slots 2, 1, 3 and 0 are passed
        // in that order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.milestoneCategory.setTag(null);
        this.milestoneIcon.setTag(null);
        this.milestoneText.setTag(null);
        this.tipLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Starts from only the rebind-all bit, which the 0x3 mask in executeBindings
                // accepts.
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
        // The same variable id 4 that setMilestone reports through notifyPropertyChanged.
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
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the flags and clearing them in one locked step lets changes made during the
            // pass schedule a new one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String milestoneMilestoneCategory = null;
        com.valnotro.viewmodels.Milestone milestone = mMilestone;
        java.lang.String milestoneMilestoneSkillKey = null;
        java.lang.String milestoneMilestoneText = null;
        java.lang.String milestoneMilestoneCategoryJavaLangStringToUpperCase = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // No branch bits are used here; a null milestone simply leaves all strings null.
                if (milestone != null) {
                    // read milestone.milestoneCategory
                    milestoneMilestoneCategory = milestone.getMilestoneCategory();
                    // read milestone.milestoneSkillKey
                    milestoneMilestoneSkillKey = milestone.getMilestoneSkillKey();
                    // read milestone.milestoneText
                    milestoneMilestoneText = milestone.getMilestoneText();
                }


            if((dirtyFlags & 0x3L) != 0) {
                // toUpperCase without a locale uses the default locale, so the category shown can
                // differ with the device language.
                if(milestoneMilestoneCategory != null) {
                    // read milestone.milestoneCategory.toUpperCase()
                    milestoneMilestoneCategoryJavaLangStringToUpperCase = milestoneMilestoneCategory.toUpperCase();
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.milestoneCategory, milestoneMilestoneCategoryJavaLangStringToUpperCase);
            // The skill key, not the category text, drives both the category colour and the icon,
            // so rows with the same key get the same look.
            com.valnotro.viewmodels.BindingUtilsKt.setMilestoneCategoryTextColor(this.milestoneCategory, milestoneMilestoneSkillKey);
            com.valnotro.viewmodels.BindingUtilsKt.setSmallImageForMilestoneCategory(this.milestoneIcon, milestoneMilestoneSkillKey);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.milestoneText, milestoneMilestoneText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): milestone
        flag 1 (0x2L): null
    flag mapping end*/
}
