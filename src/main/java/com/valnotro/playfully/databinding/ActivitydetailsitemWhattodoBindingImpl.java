/*
 * Binds one ActivityDetailsListItem row to a numbered step view. The step number and instruction
 * text go into text views, and the row's first and last flags choose which connector lines, title
 * and spacer are shown. setDetailsRow and invalidateAll set bits in mDirtyFlags under a lock and
 * then request a rebind. executeBindings later takes and clears those bits. When the row bit (0x1)
 * or the full-refresh bit (0x2) is set, it reads the row once and pushes every value to the views.
 * The two border guidelines are only located by id and are never changed here.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;
import com.valnotro.playfully.activitydetails.ActivityDetailsListItem;

public class ActivitydetailsitemWhattodoBindingImpl extends ActivitydetailsitemWhattodoBinding {

    /**
     * No included layouts, so mapBindings has no nested bindings to resolve for this row.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression, with their slot in the bindings array:
     * left_border takes index 7 and right_border index 8, after the tagged views at 0 to 6.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.left_border, 7);
        sViewsWithIds.put(R.id.right_border, 8);
    }

    public ActivitydetailsitemWhattodoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots in all: indices 0 to 6 for views that carry binding tags, plus 7 and 8 from
        // sViewsWithIds. mapBindings walks the view tree under root to fill them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitydetailsitemWhattodoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because no observable objects are watched. Each slot is cast
        // to the view type the base constructor expects, so a slot holding a different view type
        // throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[3]
            );
        // The tags that mapBindings used to find these views are cleared. setRootTag then links
        // root back to this binding.
        this.bottomLine.setTag(null);
        this.instructionText.setTag(null);
        this.instructionsTitle.setTag(null);
        this.numberLabel.setTag(null);
        this.rowLayout.setTag(null);
        this.spacer.setTag(null);
        this.topLine.setTag(null);
        setRootTag(root);
        // Schedules a first full bind, so the views are set even if setDetailsRow is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 rather than ORing it in. This replaces the starting value of -1L,
                // and 0x2 alone still passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a row change that has not been bound yet, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1, the detailsRow variable, is handled; any other id returns false. A
        // non-null value of another type throws ClassCastException on the cast.
        if (1 == variableId) {
            setDetailsRow((ActivityDetailsListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDetailsRow(@Nullable ActivityDetailsListItem DetailsRow) {
        // The field is written before the flag is raised, so the rebind requested below reads the
        // new row. notifyPropertyChanged(1) tells observers that detailsRow changed.
        this.mDetailsRow = DetailsRow;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags in one locked step keeps a setter that runs during this
        // pass from being lost: it sets fresh bits and triggers its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String detailsRowItemStepNumber = null;
        com.valnotro.playfully.activitydetails.ActivityDetailsListItem detailsRow = mDetailsRow;
        boolean detailsRowMIsFirst = false;
        boolean detailsRowMIsLast = false;
        java.lang.String detailsRowItemText = null;
        boolean detailsRowItemTextNotNull = false;
        int detailsRowMIsFirstVISIBLEGONE = 0;
        int detailsRowMIsLastVISIBLEGONE = 0;
        int detailsRowMIsLastVISIBLEGONE1 = 0;
        int detailsRowMIsFirstVISIBLEGONE1 = 0;

        // Either bit 0x1 (row set) or bit 0x2 (invalidate) triggers a full read. With a null row,
        // every local keeps its default of false, 0 or null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (detailsRow != null) {
                    // read detailsRow.isLast()
                    detailsRowMIsLast = detailsRow.isLast();
                    // read detailsRow.text
                    detailsRowItemText = detailsRow.getText();
                    // read detailsRow.isFirst()
                    detailsRowMIsFirst = detailsRow.isFirst();
                    // read detailsRow.stepNumber
                    detailsRowItemStepNumber = detailsRow.getStepNumber();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsRowMIsLast) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsRowMIsFirst) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }


                // read detailsRow.isLast() ? View.GONE : View.VISIBLE
                detailsRowMIsLastVISIBLEGONE = ((detailsRowMIsLast) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read detailsRow.isLast() ? View.VISIBLE : View.GONE
                detailsRowMIsLastVISIBLEGONE1 = ((detailsRowMIsLast) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read detailsRow.text != null
                detailsRowItemTextNotNull = (detailsRowItemText != null);
                // read detailsRow.isFirst() ? View.VISIBLE : View.GONE
                detailsRowMIsFirstVISIBLEGONE = ((detailsRowMIsFirst) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read detailsRow.isFirst() ? View.GONE : View.VISIBLE
                detailsRowMIsFirstVISIBLEGONE1 = ((detailsRowMIsFirst) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsRowItemTextNotNull) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
        }

        // Example: a row with isFirst true and isLast false shows instructionsTitle and bottomLine
        // and hides topLine and spacer. A null row leaves both flags false, so topLine and
        // bottomLine show, the title and spacer are hidden, the instruction text is empty and
        // numberLabel gets null.
        if ((dirtyFlags & 0x3L) != 0) {

            this.bottomLine.setVisibility(detailsRowMIsLastVISIBLEGONE);
            // A null text becomes an empty string. The step number in the next call is passed
            // through as is, even when it is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.instructionText, ((detailsRowItemTextNotNull) ? (detailsRowItemText) : ("")));
            this.instructionsTitle.setVisibility(detailsRowMIsFirstVISIBLEGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.numberLabel, detailsRowItemStepNumber);
            this.spacer.setVisibility(detailsRowMIsLastVISIBLEGONE1);
            this.topLine.setVisibility(detailsRowMIsFirstVISIBLEGONE1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L; 
}
