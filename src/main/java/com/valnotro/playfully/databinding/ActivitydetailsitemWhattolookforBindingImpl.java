/*
 * Binds one ActivityDetailsListItem to a what-to-look-for row: its icon resource and text fill an
 * image view and a text view. The row's first flag shows a title banner, and its last flag shows a
 * spacer. setDetailsRow marks bit 0x1 and invalidateAll marks bit 0x2 in mDirtyFlags, each under a
 * lock, and both then ask for a rebind. executeBindings takes and clears the flags; if either bit
 * is set, it reads the row and updates all four bound views in one pass. The two border guidelines
 * are located by id only and are never updated.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;
import com.valnotro.playfully.activitydetails.ActivityDetailsListItem;

public class ActivitydetailsitemWhattolookforBindingImpl extends ActivitydetailsitemWhattolookforBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // left_border and right_border have ids but no bindings, so they take slots 5 and 6, after
        // the five tagged views at 0 to 4.
        sViewsWithIds.put(R.id.left_border, 5);
        sViewsWithIds.put(R.id.right_border, 6);
    }

    public ActivitydetailsitemWhattolookforBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots in total; mapBindings searches the view tree under root to fill them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivitydetailsitemWhattolookforBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers decide which view each parameter receives: bindings[0] is the root
        // ConstraintLayout, 1 the banner, 2 the icon, 3 the text and 4 the spacer.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // The binding tags were only needed for mapBindings to find these views, so they are
        // cleared. The root tag then links root back to this binding.
        this.rowLayout.setTag(null);
        this.spacer.setTag(null);
        this.titleBanner.setTag(null);
        this.wtlfIcon.setTag(null);
        this.wtlfText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the starting -1L with just the full-refresh bit, which still matches
                // the 0x3 mask checked during binding.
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
        // Only variable id 1 (detailsRow) is accepted. Returning false tells the caller that this
        // layout has no variable with that id.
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
        // The row is stored before the flag is raised, so the rebind that follows reads the new
        // value.
        this.mDetailsRow = DetailsRow;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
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
            // Taking the snapshot and clearing it together under the lock means a setter that runs
            // mid-bind cannot have its bit wiped; it schedules another pass instead.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valnotro.playfully.activitydetails.ActivityDetailsListItem detailsRow = mDetailsRow;
        int detailsRowIconResId = 0;
        boolean detailsRowMIsFirst = false;
        int detailsRowMIsLast1VISIBLEGONE = 0;
        int detailsRowMIsFirstVISIBLEGONE = 0;
        java.lang.String detailsRowItemText = null;
        boolean roomIsEmptyDetailsRowItemTextIsEmpty = false;
        boolean detailsRowMIsLast = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null row, the icon id stays 0, the text stays null and both flags stay
                // false.
                if (detailsRow != null) {
                    // read detailsRow.isFirst()
                    detailsRowMIsFirst = detailsRow.isFirst();
                    // read detailsRow.isLast()
                    detailsRowMIsLast = detailsRow.isLast();
                    // read detailsRow.iconResId
                    detailsRowIconResId = detailsRow.getIconResId();
                    // read detailsRow.text
                    detailsRowItemText = detailsRow.getText();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsRowMIsFirst) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsRowMIsLast) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read detailsRow.isLast() ? View.VISIBLE : View.GONE
                detailsRowMIsLast1VISIBLEGONE = ((detailsRowMIsLast) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read detailsRow.isFirst() ? View.VISIBLE : View.GONE
                detailsRowMIsFirstVISIBLEGONE = ((detailsRowMIsFirst) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read detailsRow.text != null
                roomIsEmptyDetailsRowItemTextIsEmpty = (detailsRowItemText != null);
            if((dirtyFlags & 0x3L) != 0) {
                if(roomIsEmptyDetailsRowItemTextIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        // Example: the only row in a list has isFirst and isLast both true, so titleBanner and
        // spacer are both VISIBLE. A middle row has both flags false and hides both views.
        if ((dirtyFlags & 0x3L) != 0) {

            this.spacer.setVisibility(detailsRowMIsLast1VISIBLEGONE);
            this.titleBanner.setVisibility(detailsRowMIsFirstVISIBLEGONE);
            com.valnotro.viewmodels.BindingUtilsKt.setImageResource(this.wtlfIcon, detailsRowIconResId);
            // Null text becomes an empty string, so a row without text clears the text view
            // instead of keeping its old content.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wtlfText, ((roomIsEmptyDetailsRowItemTextIsEmpty) ? (detailsRowItemText) : ("")));
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L; 
}
