/*
 * Holds typed references to the views of the tip-of-week activity row, plus one bindable
 * LightActivity. The views are the image, title, description, divider, guideline, last-played
 * label, lock icon, time label and root ConstraintLayout. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.tipofweekitem_activityrow. The shorter overloads
 * supply DataBindingUtil.getDefaultComponent() or a null, unattached parent, and bind wraps a view
 * already inflated from that layout. A subclass implements setActivity to store mActivity and
 * schedule the view update, and getActivity returns whatever was stored.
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

public abstract class TipofweekitemActivityrowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final TextView description;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final Guideline imageEnd;

  @NonNull
  public final TextView lastPlayedLabel;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final ConstraintLayout tipOfWeekActivityLayout;

  /**
   * Stays null until setActivity runs, and getActivity returns it as is.
   */
  @Bindable
  protected LightActivity mActivity;

  /**
   * Each view arrives already located and cast, is assigned once, and stays fixed for the life of
   * the binding.
   */
  protected TipofweekitemActivityrowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView activityImage, TextView activityTitle, TextView description,
      View dividerLine, Guideline imageEnd, TextView lastPlayedLabel, ImageView lockIcon,
      TextView timeLabel, ConstraintLayout tipOfWeekActivityLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityImage = activityImage;
    this.activityTitle = activityTitle;
    this.description = description;
    this.dividerLine = dividerLine;
    this.imageEnd = imageEnd;
    this.lastPlayedLabel = lastPlayedLabel;
    this.lockIcon = lockIcon;
    this.timeLabel = timeLabel;
    this.tipOfWeekActivityLayout = tipOfWeekActivityLayout;
  }

  public abstract void setActivity(@Nullable LightActivity activity);

  @Nullable
  public LightActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static TipofweekitemActivityrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach flag and adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TipofweekitemActivityrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true and a non-null root, the row is added to root; otherwise root only
    // informs layout parameters.
    return ViewDataBinding.<TipofweekitemActivityrowBinding>inflateInternal(inflater, R.layout.tipofweekitem_activityrow, root, attachToRoot, component);
  }

  @NonNull
  public static TipofweekitemActivityrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TipofweekitemActivityrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent with attachToRoot false, so the row is detached and has no parent
    // layout parameters.
    return ViewDataBinding.<TipofweekitemActivityrowBinding>inflateInternal(inflater, R.layout.tipofweekitem_activityrow, null, false, component);
  }

  public static TipofweekitemActivityrowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TipofweekitemActivityrowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from the tipofweekitem_activityrow layout for the cast to succeed.
    return (TipofweekitemActivityrowBinding)bind(component, view, R.layout.tipofweekitem_activityrow);
  }
}
