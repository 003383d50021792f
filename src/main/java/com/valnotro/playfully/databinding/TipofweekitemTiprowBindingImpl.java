/*
 * Binds one Tip to a row's views, driven by a bit mask of pending changes. setTip sets bit 0 and
 * invalidateAll sets bit 1, and each then asks for a rebind. executeBindings takes and clears the
 * mask under the object lock. It then reads the six Tip fields once and pushes them into the views
 * through the shared binding adapters. The mask is the only state shared between callers of the
 * setter and the binding pass, which is why every access to it is synchronized.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.Tip;

/**
 * Binds a Tip to the tip-of-week tip row: category icon, title, text and the specialist's photo,
 * name and title. Slot 0 is the row's root layout, 1 to 6 the bound views, 7 the title banner.
 */
public class TipofweekitemTiprowBindingImpl extends TipofweekitemTiprowBinding  {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The banner has an id but no bound expression, so it is registered here to put it in slot
        // 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_banner, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public TipofweekitemTiprowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count, slots 0 to 7, and it has to cover the largest index used in the
        // casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private TipofweekitemTiprowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields; none are tracked, which is why
        // onFieldChange never reacts. The casts follow the superclass's parameter order, not slot
        // order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags data binding puts on bound views while mapping them, so those tags are
        // not left on the views.
        this.mboundView0.setTag(null);
        this.specialistIcon.setTag(null);
        this.specialistName.setTag(null);
        this.specialistTitle.setTag(null);
        this.tipIcon.setTag(null);
        this.tipText.setTag(null);
        this.tipTitle.setTag(null);
        // Ties this binding to the root view so it can be found again from that view.
        setRootTag(root);
        // Forces a first pass; with mTip still null, that pass writes null into every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: 0x2 alone already passes the 0x3 mask, so any pending
                // tip bit adds nothing.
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
        this.mTip = Tip;
        synchronized(this) {
            // ORed so that an invalidation still pending is kept.
            mDirtyFlags |= 0x1L;
        }
        // 5 is the tip variable's id, as in setVariable.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and cleared under the lock. A setTip that arrives during this
            // pass sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valnotro.viewmodels.Tip tip = mTip;
        java.lang.String tipTipMilestoneCategory = null;
        java.lang.String tipTipTitle = null;
        java.lang.String tipTipText = null;
        java.lang.String tipSpecialistImageUrl = null;
        java.lang.String tipSpecialistName = null;
        java.lang.String tipSpecialistTitle = null;

        // 0x3 covers both bits. For example, after setTip the mask is 0x1, and 0x1 & 0x3 is not
        // zero, so the fields are read.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null tip all six locals stay null, and the writes below blank the row.
                if (tip != null) {
                    // read tip.tipMilestoneCategory
                    tipTipMilestoneCategory = tip.getTipMilestoneCategory();
                    // read tip.tipTitle
                    tipTipTitle = tip.getTipTitle();
                    // read tip.tipText
                    tipTipText = tip.getTipText();
                    // read tip.specialistImageUrl
                    tipSpecialistImageUrl = tip.getSpecialistImageUrl();
                    // read tip.specialistName
                    tipSpecialistName = tip.getSpecialistName();
                    // read tip.specialistTitle
                    tipSpecialistTitle = tip.getSpecialistTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The milestone category is turned into an icon by the app's adapter, and the
            // specialist URL is loaded cropped to a circle.
            com.valnotro.viewmodels.BindingUtilsKt.setLargeImageForMilestoneCategory(this.tipIcon, tipTipMilestoneCategory);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tipTitle, tipTipTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tipText, tipTipText);
            com.valnotro.viewmodels.BindingUtilsKt.loadImageUrlCircleCrop(this.specialistIcon, tipSpecialistImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.specialistName, tipSpecialistName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.specialistTitle, tipSpecialistTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tip
        flag 1 (0x2L): null
    flag mapping end*/
}
