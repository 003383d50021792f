/*
 * Binds the default activity card layout, the variant in which all three optional guidelines
 * exist. Construction maps the inflated tree into a 13-slot array, assigns each slot to a typed
 * field, and calls invalidateAll to queue the first rebind. Setters store a variable, set its bit
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits, forwards
 * only the changed variables to the nested commonCard binding, and then executes that binding.
 * Every read and write of mDirtyFlags sits inside synchronized(this).
 */
package com.valnotro.playfully.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;

public class ActivityCardBindingImpl extends ActivityCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 1, the ConstraintLayout, holds an include of common_activity_card whose binding goes in
    // slot 2; 13 is the total slot count and must match the size given to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    sIncludes.setIncludes(1, 
            new String[] {"common_activity_card"},
            new int[] {2},
            new int[] {R.layout.common_activity_card});
    // Views with no binding expressions are found by resource id, and each id maps to its slot in
    // the bindings array, slots 3 to 12.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.left_border, 3);
    sViewsWithIds.put(R.id.right_border, 4);
    sViewsWithIds.put(R.id.right_button_start, 5);
    sViewsWithIds.put(R.id.share_button_start, 6);
    sViewsWithIds.put(R.id.share_button_end, 7);
    sViewsWithIds.put(R.id.image_height_guideline, 8);
    sViewsWithIds.put(R.id.right_button_top, 9);
    sViewsWithIds.put(R.id.did_it_image_button, 10);
    sViewsWithIds.put(R.id.share_image_button, 11);
    sViewsWithIds.put(R.id.confetti_view, 12);
  }

  public ActivityCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks root once to fill the array, so the casts below rely on the slot numbers
    // set up in the static block.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private ActivityCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root CardView and slot 1 the ConstraintLayout; the 1 is the count of observed
    // local fields.
    super(bindingComponent, root, 1
        , (com.valnotro.playfully.databinding.CommonActivityCardBinding) bindings[2]
        , (nl.dionsegijn.konfetti.KonfettiView) bindings[12]
        , (android.widget.ImageButton) bindings[10]
        , (androidx.constraintlayout.widget.Guideline) bindings[8]
        , (androidx.constraintlayout.widget.Guideline) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (androidx.constraintlayout.widget.Guideline) bindings[4]
        , (androidx.constraintlayout.widget.Guideline) bindings[5]
        , (androidx.constraintlayout.widget.Guideline) bindings[9]
        , (androidx.cardview.widget.CardView) bindings[0]
        , (androidx.constraintlayout.widget.Guideline) bindings[7]
        , (androidx.constraintlayout.widget.Guideline) bindings[6]
        , (android.widget.ImageButton) bindings[11]);
    // Clears the layout tags mapBindings used to find these two views.
    this.mainCardLayout.setTag(null);
    this.routineCardView.setTag(null);
    // Stores this binding on root so later lookups on that view return it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces rather than ORs, so earlier bits are dropped; 0x8 means a full rebind and is
        // part of both masks in executeBindings.
        mDirtyFlags = 0x8L;
    }
    commonCard.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Own dirty bits count as pending; otherwise the nested binding is asked, since it tracks
        // its own changes.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (commonCard.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  // variable ids: 3 = clickHandler, 2 = activity
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Returns false for any id this layout does not declare, so the caller can tell the value was
    // ignored.
    if (3 == variableId) {
      setClickHandler((com.valnotro.playfully.activitiesfeed.ActivitiesFeedClickListener) variable);
    }
    else if (2 == variableId) {
      setActivity((com.valnotro.viewmodels.Activity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setClickHandler(@Nullable com.valnotro.playfully.activitiesfeed.ActivitiesFeedClickListener ClickHandler) {
    this.mClickHandler = ClickHandler;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // Notifies observers of the bindable property at once, while requestRebind defers the view
    // update.
    notifyPropertyChanged(3);
    super.requestRebind();
  }
  @Override
  public void setActivity(@Nullable com.valnotro.viewmodels.Activity Activity) {
    this.mActivity = Activity;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    commonCard.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is commonCard, the only observed field.
        return onChangeCommonCard((com.valnotro.playfully.databinding.CommonActivityCardBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeCommonCard(com.valnotro.playfully.databinding.CommonActivityCardBinding CommonCard, int fieldId) {
    // 0 is the id for "all properties"
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x1L;
          }
          return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and resetting in one locked step means a setter that runs during the rebind leaves
      // its bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.valnotro.playfully.activitiesfeed.ActivitiesFeedClickListener clickHandler = mClickHandler;
    com.valnotro.viewmodels.Activity activity = mActivity;

    // Example: after setActivity alone, dirtyFlags is 0x4, which passes 0xc but not 0xa, so only
    // the activity is pushed. After invalidateAll it is 0x8, and both checks pass.
    if ((dirtyFlags & 0xcL) != 0) {
      commonCard.setActivity(activity);
    }
    if ((dirtyFlags & 0xaL) != 0) {
      commonCard.setClickHandler(clickHandler);
    }
    // Runs every time, so changes tracked inside commonCard are applied in this same pass.
    executeBindingsOn(commonCard);
  }
  /**
   * Starts with every bit set, and the constructor's invalidateAll narrows it to 0x8.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): commonCard
      flag 1 (0x2L): clickHandler
      flag 2 (0x4L): activity
      flag 3 (0x8L): null
    flag mapping end*/
}
