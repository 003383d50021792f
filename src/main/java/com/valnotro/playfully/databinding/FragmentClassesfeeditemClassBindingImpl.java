/*
 * Shows a VideoClass's title and image in the class feed item. The other nine mapped views are
 * only exposed, never written. The constructor collects eleven views into a slot array, passes
 * them to the parent and marks everything dirty so the first pass runs. setVideoClass and
 * invalidateAll each set a bit in a dirty mask guarded by synchronized(this). executeBindings
 * clears the mask and pushes the title and image URL.
 */
package com.valnotro.playfully.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.VideoClass;

public class FragmentClassesfeeditemClassBindingImpl extends FragmentClassesfeeditemClassBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 3 to 10 hold views that have ids but no binding expression. Slots 0 to 2 are left
        // for the root and the two views that are found by tag.
        sViewsWithIds.put(R.id.class_card_view, 3);
        sViewsWithIds.put(R.id.class_card_layout, 4);
        sViewsWithIds.put(R.id.left_border, 5);
        sViewsWithIds.put(R.id.right_border, 6);
        sViewsWithIds.put(R.id.image_height_guideline, 7);
        sViewsWithIds.put(R.id.play_image, 8);
        sViewsWithIds.put(R.id.instructor_image, 9);
        sViewsWithIds.put(R.id.class_instructor, 10);
    }

    public FragmentClassesfeeditemClassBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the highest slot, 10, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentClassesfeeditemClassBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root mainRowLayout, 1 the class image and 2 the title. The rest come from
        // sViewsWithIds, e.g. classInstructor from slot 10.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            );
        // Clears the tags on exactly the three views in slots 0 to 2.
        this.classImage.setTag(null);
        this.classesTitle.setTag(null);
        this.mainRowLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets 0x2 by assignment. Because executeBindings tests 0x3, dropping a pending
                // 0x1 changes nothing.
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
        // 7 is the binding id of the "videoClass" variable
        if (7 == variableId) {
            setVideoClass((VideoClass) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideoClass(@Nullable VideoClass VideoClass) {
        // Only the mask update below runs under the lock, not this field write.
        this.mVideoClass = VideoClass;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are tracked, so a VideoClass changed in place shows only after another
        // setVideoClass call.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing under the lock means a setVideoClass made during this pass schedules a new
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valnotro.viewmodels.VideoClass videoClass = mVideoClass;
        java.lang.String videoClassClassTitle = null;
        java.lang.String videoClassClassImageUrl = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null VideoClass leaves both strings null, and they are still passed on below.
                if (videoClass != null) {
                    // read videoClass.classTitle
                    videoClassClassTitle = videoClass.getClassTitle();
                    // read videoClass.classImageUrl
                    videoClassClassImageUrl = videoClass.getClassImageUrl();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // For example, after setVideoClass(null) the mask is 0x1, and 0x1 & 0x3 = 1, so
            // loadImageUrl gets null and the title is set to null.
            com.valnotro.viewmodels.BindingUtilsKt.loadImageUrl(this.classImage, videoClassClassImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.classesTitle, videoClassClassTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): videoClass
        flag 1 (0x2L): null
    flag mapping end*/
}
