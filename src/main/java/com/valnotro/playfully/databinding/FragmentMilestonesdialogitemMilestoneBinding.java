/*
 * Declares the views and the Milestone variable for one milestone row in a dialog list, with
 * static factories that either inflate that layout or attach to a view already inflated from it. A
 * subclass supplies setMilestone and must store the value in mMilestone for getMilestone to return
 * it. Every factory ends at the same layout resource.
 */
package com.valnotro.playfully.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.Milestone;

public abstract class FragmentMilestonesdialogitemMilestoneBinding extends ViewDataBinding {
  @NonNull
  public final TextView milestoneCategory;

  @NonNull
  public final ImageView milestoneIcon;

  @NonNull
  public final TextView milestoneText;

  @NonNull
  public final ConstraintLayout tipLayout;

  @Bindable
  protected Milestone mMilestone;

  protected FragmentMilestonesdialogitemMilestoneBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView milestoneCategory, ImageView milestoneIcon,
      TextView milestoneText, ConstraintLayout tipLayout) {
    // The view fields are final and set once here, so each one is resolved before any binding pass
    // can use it.
    super(_bindingComponent, _root, _localFieldCount);
    this.milestoneCategory = milestoneCategory;
    this.milestoneIcon = milestoneIcon;
    this.milestoneText = milestoneText;
    this.tipLayout = tipLayout;
  }

  public abstract void setMilestone(@Nullable Milestone milestone);

  @Nullable
  public Milestone getMilestone() {
    return mMilestone;
  }

  @NonNull
  public static FragmentMilestonesdialogitemMilestoneBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, so callers that pass none still get any component set
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMilestonesdialogitemMilestoneBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot false, the row gets layout params from root but is not added to it.
    return ViewDataBinding.<FragmentMilestonesdialogitemMilestoneBinding>inflateInternal(inflater, R.layout.fragment_milestonesdialogitem_milestone, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMilestonesdialogitemMilestoneBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMilestonesdialogitemMilestoneBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentMilestonesdialogitemMilestoneBinding>inflateInternal(inflater, R.layout.fragment_milestonesdialogitem_milestone, null, false, component);
  }

  public static FragmentMilestonesdialogitemMilestoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMilestonesdialogitemMilestoneBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this layout; bind picks the binding class from
    // the layout id.
    return (FragmentMilestonesdialogitemMilestoneBinding)bind(component, view, R.layout.fragment_milestonesdialogitem_milestone);
  }
}
