/*
 * Declares the nine views of an activity row in the milestone activities list and the
 * LightActivity variable they show, with static factories to inflate or bind that layout. A
 * subclass must supply setActivity. getActivity returns mActivity, which is null until it is set.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.LightActivity;

public abstract class MilestoneactivitiesitemActivityrowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final TextView description;

  @NonNull
  public final View dividerLine;

  /**
   * A Guideline draws nothing; it only positions other views in the ConstraintLayout.
   */
  @NonNull
  public final Guideline imageEnd;

  @NonNull
  public final TextView lastPlayedLabel;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final ConstraintLayout recentActivitiesActivityLayout;

  @NonNull
  public final TextView timeLabel;

  /**
   * Holds the activity that the subclass reads while binding.
   */
  @Bindable
  protected LightActivity mActivity;

  protected MilestoneactivitiesitemActivityrowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView activityImage, TextView activityTitle, TextView description,
      View dividerLine, Guideline imageEnd, TextView lastPlayedLabel, ImageView lockIcon,
      ConstraintLayout recentActivitiesActivityLayout, TextView timeLabel) {
    // The fields are final and are each assigned once, right after the parent constructor.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityImage = activityImage;
    this.activityTitle = activityTitle;
    this.description = description;
    this.dividerLine = dividerLine;
    this.imageEnd = imageEnd;
    this.lastPlayedLabel = lastPlayedLabel;
    this.lockIcon = lockIcon;
    this.recentActivitiesActivityLayout = recentActivitiesActivityLayout;
    this.timeLabel = timeLabel;
  }

  public abstract void setActivity(@Nullable LightActivity activity);

  /**
   * Returns the bound LightActivity, not an Android Activity.
   */
  @Nullable
  public LightActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static MilestoneactivitiesitemActivityrowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; attachToRoot controls whether the row is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MilestoneactivitiesitemActivityrowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Both inflate paths end here with the row layout id, so pointing the binding at a different
    // layout needs only this id changed.
    return ViewDataBinding.<MilestoneactivitiesitemActivityrowBinding>inflateInternal(inflater, R.layout.milestoneactivitiesitem_activityrow, root, attachToRoot, component);
  }

  @NonNull
  public static MilestoneactivitiesitemActivityrowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MilestoneactivitiesitemActivityrowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null root and false, so the row has no layout params from a parent.
    return ViewDataBinding.<MilestoneactivitiesitemActivityrowBinding>inflateInternal(inflater, R.layout.milestoneactivitiesitem_activityrow, null, false, component);
  }

  public static MilestoneactivitiesitemActivityrowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MilestoneactivitiesitemActivityrowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // bind identifies the binding from the layout id; a view from another layout breaks this cast.
    return (MilestoneactivitiesitemActivityrowBinding)bind(component, view, R.layout.milestoneactivitiesitem_activityrow);
  }
}
