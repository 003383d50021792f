/*
 * Connects the milestone-complete dialog layout to one Milestone value. The constructor resolves
 * the layout's views into an array and hands them to the parent binding. setMilestone stores the
 * value, raises a dirty bit and schedules a rebind. executeBindings then takes and clears the
 * dirty bits under the lock and chooses between fixed fallbacks and the milestone's fields,
 * depending on whether the milestone is null. It sends a skill key to the icon adapter and text to
 * the milestone text view; these are the only two views written, and the rest are passed up for
 * direct access.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;

public class FragmentMilestoneCompleteDialogBindingImpl extends FragmentMilestoneCompleteDialogBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each layout id to its slot in the bindings array that mapBindings fills; slots 0 to
        // 4 are not listed here because those views are located through their tags, which the
        // constructor then clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress_bar, 5);
        sViewsWithIds.put(2131296894, 6);
        sViewsWithIds.put(R.id.close_button, 7);
        sViewsWithIds.put(R.id.title_banner, 8);
        sViewsWithIds.put(R.id.dialog_title, 9);
        sViewsWithIds.put(R.id.input_layout_date, 10);
        sViewsWithIds.put(R.id.date, 11);
        sViewsWithIds.put(R.id.image_container, 12);
        sViewsWithIds.put(2131296656, 13);
        sViewsWithIds.put(R.id.image_hint, 14);
        sViewsWithIds.put(R.id.camera_button, 15);
        sViewsWithIds.put(R.id.message, 16);
        sViewsWithIds.put(R.id.confetti_view, 17);
        sViewsWithIds.put(R.id.right_border, 18);
        sViewsWithIds.put(R.id.left_border, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentMilestoneCompleteDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the size of the bindings array, covering slots 0 through 19; the highest slot put
        // into sViewsWithIds is 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentMilestoneCompleteDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero is the count of local observable fields, which is why onFieldChange can return
        // false. Views go to the parent in its parameter order, not slot order, so each cast must
        // stay paired with the right slot.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.ImageView) bindings[7]
            , (nl.dionsegijn.konfetti.KonfettiView) bindings[17]
            , (android.widget.EditText) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.EditText) bindings[16]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[13]
            , (android.view.View) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[8]
            );
        // Clears the tags that located slots 0 to 4 during mapBindings; the root instead gets the
        // binding as its tag through setRootTag.
        this.buttonBar.setTag(null);
        this.mainLayout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.milestoneIcon.setTag(null);
        this.milestoneText.setTag(null);
        setRootTag(root);
        // Forces a first full bind, so the icon and text are set even if setMilestone is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces the all-ones starting value with just the
                // 0x2 rebind-all bit, which executeBindings accepts because it tests the mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id this binding uses for the milestone variable, the same id passed to
        // notifyPropertyChanged; any other id returns false so the caller knows the variable does
        // not belong here.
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
            // Bit 0x1 makes the next executeBindings re-evaluate both bound expressions.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners, then schedules executeBindings rather than running it at
        // once, so several sets in a row cost one rebind.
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
            // Copying and zeroing in one locked step means a setMilestone that arrives during the
            // pass sets fresh bits and causes another pass, instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String milestoneMilestoneSkillKeyJavaLangStringEmpty = null;
        com.valnotro.viewmodels.Milestone milestone = mMilestone;
        boolean milestoneNull = false;
        java.lang.String milestoneMilestoneText = null;
        java.lang.String milestoneMilestoneSkillKey = null;
        java.lang.String milestoneNullJavaLangStringMilestoneMilestoneText = null;

        // 0x3 covers both milestone changed and rebind all, and either one triggers the null test.
        // The test then sets branch bits 0x4 and 0x10 for null, or 0x8 and 0x20 for non-null, as
        // the flag mapping below lists.
        if ((dirtyFlags & 0x3L) != 0) {

                milestoneNull = (milestone) == (null);
            if ((dirtyFlags & 0x3L) != 0) {
                if(milestoneNull) {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                }
                else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }
        }
        // Only the non-null branch bits lead to the getter calls. For example, after invalidateAll
        // with a non-null milestone, dirtyFlags goes from 0x2 to 0x2|0x8|0x20, so both getters
        // run.
        if ((dirtyFlags & 0x20L) != 0) {
                if (milestone != null) {
                    // read milestone.milestoneSkillKey
                    milestoneMilestoneSkillKey = milestone.getMilestoneSkillKey();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {
                if (milestone != null) {
                    // read milestone.milestoneText
                    milestoneMilestoneText = milestone.getMilestoneText();
                }
        }
        // With a null milestone the icon gets a fixed key literal and the text a fixed literal, in
        // place of the getters' results.
        if ((dirtyFlags & 0x3L) != 0) {
                if(milestoneNull) {
                        milestoneMilestoneSkillKeyJavaLangStringEmpty = "empty";
                }
                else {
                        milestoneMilestoneSkillKeyJavaLangStringEmpty = milestoneMilestoneSkillKey;
                }
                if(milestoneNull) {
                        milestoneNullJavaLangStringMilestoneMilestoneText = "";
                }
                else {
                        milestoneNullJavaLangStringMilestoneMilestoneText = milestoneMilestoneText;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both adapters run on every pass that passes the 0x3 test, even if only one of the
            // two values differs from the last pass.
            com.valnotro.viewmodels.BindingUtilsKt.setLargeImageForMilestoneCategory(this.milestoneIcon, milestoneMilestoneSkillKeyJavaLangStringEmpty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.milestoneText, milestoneNullJavaLangStringMilestoneMilestoneText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): milestone
        flag 1 (0x2L): null
        flag 2 (0x4L): milestone == null ? "" : milestone.milestoneText, null branch
        flag 3 (0x8L): milestone == null ? "" : milestone.milestoneText, non-null branch
        flag 4 (0x10L): milestone == null ? "empty" : milestone.milestoneSkillKey, null branch
        flag 5 (0x20L): milestone == null ? "empty" : milestone.milestoneSkillKey, non-null branch
    flag mapping end*/
}
