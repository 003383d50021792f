/*
 * Shows an activity's lyrics in lyricsText, and writes an empty string when there are none.
 * setActivity sets bit 0 and invalidateAll sets bit 1. Either bit lets executeBindings, which
 * takes and clears the flags under the instance lock, recompute the text. The other views are
 * found once in the constructor and never written.
 */
package com.valnotro.playfully.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;

public class ActivitydetailsitemLyricsBindingImpl extends ActivitydetailsitemLyricsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids for title_banner and the two guidelines fill slots 2 to 4; slot 0 is the root and
        // slot 1 is the tagged lyrics view.
        sViewsWithIds.put(R.id.title_banner, 2);
        sViewsWithIds.put(R.id.left_border, 3);
        sViewsWithIds.put(R.id.right_border, 4);
    }

    public ActivitydetailsitemLyricsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, indices 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivitydetailsitemLyricsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that were used only to find these two views during lookup.
        this.lyricsText.setTag(null);
        this.rowLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 alone still passes the 0x3 mask, so a full refresh rewrites the lyrics.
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

    /**
     * Only id 2 is recognised; any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2: activity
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
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0 passes the 0x3 mask too, so the next pass reloads the lyrics.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * No observable fields are watched, so there is nothing to handle here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under one lock keeps a concurrent setActivity for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valnotro.viewmodels.Activity activity = mActivity;
        boolean activityLyricsJavaLangObjectNullable = false;
        java.lang.String activityLyrics = null;

        if ((dirtyFlags & 0x3L) != 0) {



            // Worked case: when the activity or its lyrics are null, activityLyrics ends up as "",
            // so the view is cleared instead of receiving null.
            if ((dirtyFlags & 0x3L) != 0) {
                    // read activity != null ? activity.lyrics : null
                    activityLyrics = ((activity) != (null)) ? (activity.getLyrics()) : (null);
                    // read activity.lyrics != null
                    activityLyricsJavaLangObjectNullable = (activityLyrics) != (null);
                if((dirtyFlags & 0x3L) != 0) {
                    if(activityLyricsJavaLangObjectNullable) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                    // read (activity != null ? activity.lyrics : null) == null ? "" : (activity != null ? activity.lyrics : null)
                    activityLyrics = ((activityLyrics) == (null)) ? ("") : (activityLyrics);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lyricsText, activityLyrics);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
        flag 2 (0x4L): activity.lyrics == null
        flag 3 (0x8L): activity.lyrics != null
    flag mapping end*/
}
