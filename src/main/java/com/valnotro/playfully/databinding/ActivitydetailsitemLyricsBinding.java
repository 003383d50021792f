/*
 * Holds the view handles for the lyrics card inflated from R.layout.activitydetailsitem_lyrics,
 * plus a single bindable Activity. ActivitydetailsitemLyricsBindingImpl extends it and implements
 * setActivity, which stores into mActivity and schedules the lyrics text to refresh. The static
 * inflate and bind methods return a binding for a new view or for one already inflated from that
 * layout.
 */
package com.valnotro.playfully.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class ActivitydetailsitemLyricsBinding extends ViewDataBinding {
  @NonNull
  public final Guideline leftBorder;

  @NonNull
  public final TextView lyricsText;

  @NonNull
  public final Guideline rightBorder;

  @NonNull
  public final ConstraintLayout rowLayout;

  @NonNull
  public final TextView titleBanner;

  /**
   * Returned by getActivity; it should be changed only through setActivity, so that a rebind gets
   * scheduled.
   */
  @Bindable
  protected Activity mActivity;

  /**
   * Takes views the subclass has already located and keeps them in final fields; _localFieldCount
   * goes to the superclass as the number of observable fields to watch.
   */
  protected ActivitydetailsitemLyricsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline leftBorder, TextView lyricsText, Guideline rightBorder,
      ConstraintLayout rowLayout, TextView titleBanner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftBorder = leftBorder;
    this.lyricsText = lyricsText;
    this.rightBorder = rightBorder;
    this.rowLayout = rowLayout;
    this.titleBanner = titleBanner;
  }

  /**
   * Abstract here; the subclass stores the value and requests a rebind.
   */
  public abstract void setActivity(@Nullable Activity activity);

  @Nullable
  public Activity getActivity() {
    return mActivity;
  }

  /**
   * Delegates with DataBindingUtil.getDefaultComponent(); root, if given, supplies layout params
   * and receives the view when attachToRoot is true.
   */
  @NonNull
  public static ActivitydetailsitemLyricsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Overload for an explicit component; the overloads without one pass the default.
   */
  @Deprecated
  @NonNull
  public static ActivitydetailsitemLyricsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitydetailsitemLyricsBinding>inflateInternal(inflater, R.layout.activitydetailsitem_lyrics, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view is not attached anywhere.
   */
  @NonNull
  public static ActivitydetailsitemLyricsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitydetailsitemLyricsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitydetailsitemLyricsBinding>inflateInternal(inflater, R.layout.activitydetailsitem_lyrics, null, false, component);
  }

  /**
   * Wraps an existing view from activitydetailsitem_lyrics; the cast below assumes the view came
   * from that layout.
   */
  public static ActivitydetailsitemLyricsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitydetailsitemLyricsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivitydetailsitemLyricsBinding)bind(component, view, R.layout.activitydetailsitem_lyrics);
  }
}
