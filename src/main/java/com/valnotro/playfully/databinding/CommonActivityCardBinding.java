/*
 * Declares the view handles of the common activity card layout and its two bindable variables: the
 * Activity shown and an ActivitiesFeedClickListener. It also provides static factories that
 * inflate the layout or bind an existing view to it. A subclass implements setActivity and
 * setClickHandler and does the actual binding. This class stores the views from its constructor
 * and returns the current variable values. Overloads without a component argument fill in
 * DataBindingUtil's default component and delegate.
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
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.playfully.activitiesfeed.ActivitiesFeedClickListener;
import com.valnotro.playfully.views.MilestoneThumbnailContainer;
import com.valnotro.viewmodels.Activity;

public abstract class CommonActivityCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final ImageView completedCheck;

  @NonNull
  public final ConstraintLayout completedOverlay;

  @NonNull
  public final TextView description;

  @NonNull
  public final ConstraintLayout detailsContainer;

  @NonNull
  public final ConstraintLayout lastPlayedContainer;

  @NonNull
  public final TextView lastPlayedLabel;

  @NonNull
  public final TextView lastPlayedText;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final MilestoneThumbnailContainer milestoneContainer;

  @NonNull
  public final TextView timeLabel;

  @Bindable
  protected Activity mActivity;

  /**
   * The listener supplied for the card. It is held here so the subclass and callers can read it
   * back through getClickHandler.
   */
  @Bindable
  protected ActivitiesFeedClickListener mClickHandler;

  /**
   * Twelve view references are stored, each in a final field and exactly as passed.
   * _localFieldCount goes unchanged to ViewDataBinding.
   */
  protected CommonActivityCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView activityImage, TextView cardTitle, ImageView completedCheck,
      ConstraintLayout completedOverlay, TextView description, ConstraintLayout detailsContainer,
      ConstraintLayout lastPlayedContainer, TextView lastPlayedLabel, TextView lastPlayedText,
      ImageView lockIcon, MilestoneThumbnailContainer milestoneContainer, TextView timeLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityImage = activityImage;
    this.cardTitle = cardTitle;
    this.completedCheck = completedCheck;
    this.completedOverlay = completedOverlay;
    this.description = description;
    this.detailsContainer = detailsContainer;
    this.lastPlayedContainer = lastPlayedContainer;
    this.lastPlayedLabel = lastPlayedLabel;
    this.lastPlayedText = lastPlayedText;
    this.lockIcon = lockIcon;
    this.milestoneContainer = milestoneContainer;
    this.timeLabel = timeLabel;
  }

  /**
   * Both setters are abstract, so the subclass decides whether a new value schedules a rebind.
   */
  public abstract void setActivity(@Nullable Activity Activity);

  @Nullable
  public Activity getActivity() {
    return mActivity;
  }

  public abstract void setClickHandler(@Nullable ActivitiesFeedClickListener ClickHandler);

  @Nullable
  public ActivitiesFeedClickListener getClickHandler() {
    return mClickHandler;
  }

  /**
   * Inflates common_activity_card with no parent and without attaching it.
   */
  @NonNull
  public static CommonActivityCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommonActivityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CommonActivityCardBinding>inflateInternal(inflater, R.layout.common_activity_card, null, false, component);
  }

  /**
   * When attachToRoot is true, the inflated card is added to root as well as bound.
   */
  @NonNull
  public static CommonActivityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommonActivityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommonActivityCardBinding>inflateInternal(inflater, R.layout.common_activity_card, root, attachToRoot, component);
  }

  /**
   * Binds a view that was already inflated from common_activity_card. The cast in the overload
   * below assumes that layout.
   */
  public static CommonActivityCardBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommonActivityCardBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommonActivityCardBinding)bind(component, view, R.layout.common_activity_card);
  }
}
