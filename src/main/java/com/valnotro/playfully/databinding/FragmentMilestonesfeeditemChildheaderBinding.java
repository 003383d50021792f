/*
 * Declares the five views of the child header in the milestones feed and the ChildProfile variable
 * they show, plus static factories that inflate or bind the matching layout. A subclass stores the
 * profile in mChild through setChild. getChild returns that field, which is null until it is set.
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
import com.valnotro.viewmodels.ChildProfile;

public abstract class FragmentMilestonesfeeditemChildheaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView childAgeBanner;

  @NonNull
  public final ConstraintLayout childHeaderLayout;

  @NonNull
  public final ImageView childProfileIcon;

  @NonNull
  public final TextView correctedAgeText;

  @NonNull
  public final TextView profileText;

  /**
   * Holds the profile that the subclass reads during binding.
   */
  @Bindable
  protected ChildProfile mChild;

  protected FragmentMilestonesfeeditemChildheaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView childAgeBanner, ConstraintLayout childHeaderLayout,
      ImageView childProfileIcon, TextView correctedAgeText, TextView profileText) {
    // Passes the local observable field count to the parent before storing the views; the view
    // fields are final and set once.
    super(_bindingComponent, _root, _localFieldCount);
    this.childAgeBanner = childAgeBanner;
    this.childHeaderLayout = childHeaderLayout;
    this.childProfileIcon = childProfileIcon;
    this.correctedAgeText = correctedAgeText;
    this.profileText = profileText;
  }

  public abstract void setChild(@Nullable ChildProfile child);

  @Nullable
  public ChildProfile getChild() {
    return mChild;
  }

  @NonNull
  public static FragmentMilestonesfeeditemChildheaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; attachToRoot decides whether the header is added to root or only
    // takes its layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMilestonesfeeditemChildheaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMilestonesfeeditemChildheaderBinding>inflateInternal(inflater, R.layout.fragment_milestonesfeeditem_childheader, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMilestonesfeeditemChildheaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the view comes back unattached and without layout params from a
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMilestonesfeeditemChildheaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentMilestonesfeeditemChildheaderBinding>inflateInternal(inflater, R.layout.fragment_milestonesfeeditem_childheader, null, false, component);
  }

  public static FragmentMilestonesfeeditemChildheaderBinding bind(@NonNull View view) {
    // Uses the default component again; the view must come from the child header layout for the
    // cast in the overload to hold.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMilestonesfeeditemChildheaderBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentMilestonesfeeditemChildheaderBinding)bind(component, view, R.layout.fragment_milestonesfeeditem_childheader);
  }
}
