/*
 * Binds the sw360dp activity card layout, which lacks the right button start guideline and both
 * share button guidelines, so those three inherited fields stay null. Construction maps the tree
 * into a 10-slot array, copies the slots into typed fields, and calls invalidateAll to queue the
 * first rebind. Setters store a variable, raise its bit in mDirtyFlags under the lock and request
 * a rebind. executeBindings snapshots and clears the bits, passes the changed variables to the
 * nested commonCard binding, and then executes it.
 */
package com.valnotro.playfully.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;

public class ActivityCardBindingSw360dpImpl extends ActivityCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Ten slots: 0 is the root CardView, 1 the ConstraintLayout holding the include, and 2 the
    // included common_activity_card binding.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    sIncludes.setIncludes(1, 
            new String[] {"common_activity_card"},
            new int[] {2},
            new int[] {R.layout.common_activity_card});
    // Slots 3 to 9 are views found by resource id; the three guidelines missing from this layout
    // have no entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.left_border, 3);
    sViewsWithIds.put(R.id.right_border, 4);
    sViewsWithIds.put(R.id.image_height_guideline, 5);
    sViewsWithIds.put(R.id.right_button_top, 6);
    sViewsWithIds.put(R.id.did_it_image_button, 7);
    sViewsWithIds.put(R.id.share_image_button, 8);
    sViewsWithIds.put(R.id.confetti_view, 9);
  }

  public ActivityCardBindingSw360dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count must match the size in sIncludes, or the casts below would read the wrong
    // views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ActivityCardBindingSw360dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The three null arguments fill the fields for guidelines this layout does not contain.
    super(bindingComponent, root, 1
        , (com.valnotro.playfully.databinding.CommonActivityCardBinding) bindings[2]
        , (nl.dionsegijn.konfetti.KonfettiView) bindings[9]
        , (android.widget.ImageButton) bindings[7]
        , (androidx.constraintlayout.widget.Guideline) bindings[5]
        , (androidx.constraintlayout.widget.Guideline) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (androidx.constraintlayout.widget.Guideline) bindings[4]
        , (androidx.constraintlayout.widget.Guideline) null
        , (androidx.constraintlayout.widget.Guideline) bindings[6]
        , (androidx.cardview.widget.CardView) bindings[0]
        , (androidx.constraintlayout.widget.Guideline) null
        , (androidx.constraintlayout.widget.Guideline) null
        , (android.widget.ImageButton) bindings[8]);
    // Clears the layout tags that mapBindings used to locate these two views.
    this.mainCardLayout.setTag(null);
    this.routineCardView.setTag(null);
    // Attaches this binding to root so it can be found again from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only the full-rebind bit, dropping any earlier bits; both masks in executeBindings
        // include 0x8.
        mDirtyFlags = 0x8L;
    }
    commonCard.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Pending if any own bit is set, or else if the nested binding reports work of its own.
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
    // Any other id returns false, signalling that this layout has no such variable.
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
    notifyPropertyChanged(3);
    super.requestRebind();
  }
  @Override
  public void setActivity(@Nullable com.valnotro.viewmodels.Activity Activity) {
    this.mActivity = Activity;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    // Observers of the bindable property hear at once; the views update on the deferred rebind.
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
        // Field 0, commonCard, is the only local field this binding observes.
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
      // Reading and zeroing under one lock keeps a concurrent setter's bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.valnotro.playfully.activitiesfeed.ActivitiesFeedClickListener clickHandler = mClickHandler;
    com.valnotro.viewmodels.Activity activity = mActivity;

    // Example: after setClickHandler alone, dirtyFlags is 0x2, which fails 0xc and passes 0xa, so
    // only the click handler is sent to commonCard.
    if ((dirtyFlags & 0xcL) != 0) {
      commonCard.setActivity(activity);
    }
    if ((dirtyFlags & 0xaL) != 0) {
      commonCard.setClickHandler(clickHandler);
    }
    // Always runs, so the nested binding applies its own pending changes in this pass.
    executeBindingsOn(commonCard);
  }
  /**
   * All bits start set, and invalidateAll in the constructor replaces them with 0x8.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): commonCard
      flag 1 (0x2L): clickHandler
      flag 2 (0x4L): activity
      flag 3 (0x8L): null
    flag mapping end*/
}
