/*
 * Declares the view handles and bindable variables for the activity details image card, plus
 * static methods that inflate R.layout.activitydetailsitem_image or wrap a view already inflated
 * from it. The setters are abstract. ActivitydetailsitemImageBindingImpl implements them by
 * storing into the three protected fields that the getters here read back. The view fields are
 * final, so each binding keeps the same views for its whole life. Callers get an instance from
 * inflate or bind, then supply clickHandler, user and activity through the setters.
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
import com.valnotro.playfully.activitydetails.ActivityDetailsClickListener;
import com.valnotro.playfully.views.MilestoneThumbnailContainer;
import com.valnotro.viewmodels.Activity;
import com.valnotro.viewmodels.UserProfile;

public abstract class ActivitydetailsitemImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final ConstraintLayout detailsContainer;

  @NonNull
  public final ConstraintLayout lastPlayedContainer;

  @NonNull
  public final TextView lastPlayedLabel;

  @NonNull
  public final TextView lastPlayedText;

  @NonNull
  public final Guideline leftBorder;

  @NonNull
  public final ConstraintLayout mainCardLayout;

  @NonNull
  public final TextView materials;

  @NonNull
  public final TextView materialsLabel;

  @NonNull
  public final MilestoneThumbnailContainer milestoneContainer;

  @NonNull
  public final View milestoneLearnMoreButton;

  @NonNull
  public final TextView milestonesLabel;

  @NonNull
  public final ConstraintLayout reminderContainer;

  @NonNull
  public final TextView reminderLabel;

  @NonNull
  public final TextView reminderText;

  @NonNull
  public final Guideline rightBorder;

  @NonNull
  public final TextView timeLabel;

  /**
   * Read at tap time when the milestone area is clicked; it may be null, in which case a tap does
   * nothing.
   */
  @Bindable
  protected ActivityDetailsClickListener mClickHandler;

  /**
   * Combined with the activity to build the last-played text.
   */
  @Bindable
  protected UserProfile mUser;

  /**
   * Source of the image, materials, reminder, time and last-played values; when it is null, each
   * value read from it is null.
   */
  @Bindable
  protected Activity mActivity;

  /**
   * Takes views the subclass has already located and keeps them in final fields; _localFieldCount
   * is passed to the superclass as the number of observable fields to watch.
   */
  protected ActivitydetailsitemImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView activityImage, ConstraintLayout detailsContainer,
      ConstraintLayout lastPlayedContainer, TextView lastPlayedLabel, TextView lastPlayedText,
      Guideline leftBorder, ConstraintLayout mainCardLayout, TextView materials,
      TextView materialsLabel, MilestoneThumbnailContainer milestoneContainer,
      View milestoneLearnMoreButton, TextView milestonesLabel, ConstraintLayout reminderContainer,
      TextView reminderLabel, TextView reminderText, Guideline rightBorder, TextView timeLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityImage = activityImage;
    this.detailsContainer = detailsContainer;
    this.lastPlayedContainer = lastPlayedContainer;
    this.lastPlayedLabel = lastPlayedLabel;
    this.lastPlayedText = lastPlayedText;
    this.leftBorder = leftBorder;
    this.mainCardLayout = mainCardLayout;
    this.materials = materials;
    this.materialsLabel = materialsLabel;
    this.milestoneContainer = milestoneContainer;
    this.milestoneLearnMoreButton = milestoneLearnMoreButton;
    this.milestonesLabel = milestonesLabel;
    this.reminderContainer = reminderContainer;
    this.reminderLabel = reminderLabel;
    this.reminderText = reminderText;
    this.rightBorder = rightBorder;
    this.timeLabel = timeLabel;
  }

  /**
   * Implemented by the subclass, which also marks the value dirty and schedules a rebind;
   * assigning mClickHandler directly skips both.
   */
  public abstract void setClickHandler(@Nullable ActivityDetailsClickListener clickHandler);

  /**
   * Returns the value last stored by setClickHandler, or null if none was set.
   */
  @Nullable
  public ActivityDetailsClickListener getClickHandler() {
    return mClickHandler;
  }

  public abstract void setUser(@Nullable UserProfile user);

  @Nullable
  public UserProfile getUser() {
    return mUser;
  }

  public abstract void setActivity(@Nullable Activity activity);

  @Nullable
  public Activity getActivity() {
    return mActivity;
  }

  /**
   * Delegates with DataBindingUtil.getDefaultComponent(); root, when given, supplies layout params
   * and receives the view if attachToRoot is true.
   */
  @NonNull
  public static ActivitydetailsitemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Overload for callers that pass their own component; the overloads without one use the default
   * component.
   */
  @Deprecated
  @NonNull
  public static ActivitydetailsitemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitydetailsitemImageBinding>inflateInternal(inflater, R.layout.activitydetailsitem_image, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the card is neither attached anywhere nor given parent layout
   * params.
   */
  @NonNull
  public static ActivitydetailsitemImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitydetailsitemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitydetailsitemImageBinding>inflateInternal(inflater, R.layout.activitydetailsitem_image, null, false, component);
  }

  /**
   * Wraps a view already inflated from activitydetailsitem_image; the cast in the overload below
   * assumes the view came from that layout.
   */
  public static ActivitydetailsitemImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitydetailsitemImageBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitydetailsitemImageBinding)bind(component, view, R.layout.activitydetailsitem_image);
  }
}
