/*
 * Holds typed references to every view of the recent-activities row layout, plus one bindable
 * Activity. The views are the image, title, description, time label, did-it button, lock icon, the
 * completed overlay with its check and confetti view, a divider and a guideline. Every static
 * inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.recentactivitiesitem_activityrow, and the shorter ones first fill in
 * DataBindingUtil.getDefaultComponent(). bind wraps a view that was already inflated from that
 * layout. A subclass supplies setActivity, which stores mActivity and schedules the view update,
 * while getActivity only reads the stored value back.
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
import com.valnotro.viewmodels.Activity;

import nl.dionsegijn.konfetti.KonfettiView;

public abstract class RecentactivitiesitemActivityrowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final ImageView completedCheck;

  @NonNull
  public final ConstraintLayout completedOverlay;

  @NonNull
  public final KonfettiView confettiView;

  @NonNull
  public final TextView description;

  @NonNull
  public final View didItButton;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final Guideline imageEnd;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final ConstraintLayout recentActivitiesActivityLayout;

  @NonNull
  public final TextView timeLabel;

  /**
   * Null until setActivity runs, so getActivity can return null and callers must handle that.
   */
  @Bindable
  protected Activity mActivity;

  /**
   * The caller passes views already located and cast, and each final field is set once here and
   * never reassigned. _localFieldCount goes to the parent, which uses it to size its tracking of
   * observed fields.
   */
  protected RecentactivitiesitemActivityrowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView activityImage, TextView activityTitle,
      ImageView completedCheck, ConstraintLayout completedOverlay, KonfettiView confettiView,
      TextView description, View didItButton, View dividerLine, Guideline imageEnd,
      ImageView lockIcon, ConstraintLayout recentActivitiesActivityLayout, TextView timeLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityImage = activityImage;
    this.activityTitle = activityTitle;
    this.completedCheck = completedCheck;
    this.completedOverlay = completedOverlay;
    this.confettiView = confettiView;
    this.description = description;
    this.didItButton = didItButton;
    this.dividerLine = dividerLine;
    this.imageEnd = imageEnd;
    this.lockIcon = lockIcon;
    this.recentActivitiesActivityLayout = recentActivitiesActivityLayout;
    this.timeLabel = timeLabel;
  }

  public abstract void setActivity(@Nullable Activity activity);

  @Nullable
  public Activity getActivity() {
    return mActivity;
  }

  @NonNull
  public static RecentactivitiesitemActivityrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and keeps the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecentactivitiesitemActivityrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true and a non-null root, the inflated row is added to root. With
    // attachToRoot false, root only supplies layout parameters and the row comes back detached,
    // which is the usual form for list rows.
    return ViewDataBinding.<RecentactivitiesitemActivityrowBinding>inflateInternal(inflater, R.layout.recentactivitiesitem_activityrow, root, attachToRoot, component);
  }

  @NonNull
  public static RecentactivitiesitemActivityrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form but with no parent at all.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecentactivitiesitemActivityrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the row is not attached and gets no layout parameters from a parent.
    return ViewDataBinding.<RecentactivitiesitemActivityrowBinding>inflateInternal(inflater, R.layout.recentactivitiesitem_activityrow, null, false, component);
  }

  public static RecentactivitiesitemActivityrowBinding bind(@NonNull View view) {
    // For a row view inflated elsewhere; it uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecentactivitiesitemActivityrowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must have been inflated from this same layout, because the cast expects the binding
    // that the library creates for that layout id.
    return (RecentactivitiesitemActivityrowBinding)bind(component, view, R.layout.recentactivitiesitem_activityrow);
  }
}
