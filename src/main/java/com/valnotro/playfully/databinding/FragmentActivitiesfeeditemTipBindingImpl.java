/*
 * Writes a Tip's title, text and milestone category into the tip feed item's views. The
 * constructor maps the view tree into a slot array, hands the slots to the parent, and calls
 * invalidateAll so the first pass runs with no Tip set. A two-bit dirty mask guarded by
 * synchronized(this) links the calls: setTip sets 0x1 and invalidateAll sets 0x2. executeBindings
 * snapshots and clears the mask, then refreshes all three views if either bit was set.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.Tip;

public class FragmentActivitiesfeeditemTipBindingImpl extends FragmentActivitiesfeeditemTipBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // tip_layout has no binding expression, so mapBindings finds it by id and stores it in
        // slot 4.
        sViewsWithIds.put(R.id.tip_layout, 4);
    }

    public FragmentActivitiesfeeditemTipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 5 is the highest slot, 4, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentActivitiesfeeditemTipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 0 to 3 hold the card, icon, title and text in that order, which is why tipText
        // takes slot 3 and tipTitle slot 2.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.routineCardView.setTag(null);
        this.tipIcon.setTag(null);
        this.tipText.setTag(null);
        this.tipTitle.setTag(null);
        // Tags the root so this binding can later be found from the root view.
        setRootTag(root);
        // Without this call nothing would run executeBindings until the first setTip.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, which drops a pending 0x1. This changes nothing
                // because executeBindings tests both bits together.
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
        // 5 is the binding id of the "tip" variable
        if (5 == variableId) {
            setTip((Tip) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTip(@Nullable Tip Tip) {
        // Only the mask update below runs under the lock, not this field write.
        this.mTip = Tip;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so edits inside a Tip object never trigger a refresh; only a new
        // setTip call does.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen in one locked step, so a setTip arriving mid-pass sets a
            // fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String tipTextTipText = null;
        java.lang.String tipTextTipTitle = null;
        com.valnotro.viewmodels.Tip tip = mTip;
        java.lang.String tipTipMilestoneCategory = null;

        // Mask 0x3 covers both bits. After invalidateAll alone, 0x2 & 0x3 = 2, so the views
        // refresh even with mTip null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (tip != null) {
                    // read tip.tipText
                    tipTextTipText = tip.getTipText();
                    // read tip.tipTitle
                    tipTextTipTitle = tip.getTipTitle();
                    // read tip.tipMilestoneCategory
                    tipTipMilestoneCategory = tip.getTipMilestoneCategory();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null Tip all three values stay null and are still passed to the adapters
            // rather than skipped.
            com.valnotro.viewmodels.BindingUtilsKt.setLargeImageForMilestoneCategory(this.tipIcon, tipTipMilestoneCategory);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tipText, tipTextTipText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tipTitle, tipTextTipTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tip
        flag 1 (0x2L): null
    flag mapping end*/
}
