/*
 * Gives typed access to the views of the fragment_activitiesfeeditem_tip layout and holds the Tip
 * that a concrete subclass writes into them. Callers get an instance from the static inflate or
 * bind methods. Each of these ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * this layout id, and uses DataBindingUtil's default component when none is passed. After that,
 * setTip supplies the data and the subclass decides when the views are refreshed.
 */
package com.valnotro.playfully.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.Tip;

public abstract class FragmentActivitiesfeeditemTipBinding extends ViewDataBinding {
  @NonNull
  public final CardView routineCardView;

  @NonNull
  public final ImageView tipIcon;

  @NonNull
  public final ConstraintLayout tipLayout;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView tipTitle;

  /**
   * Holds the last Tip given to setTip. It stays null until one is set, and getTip returns it as
   * is.
   */
  @Bindable
  protected Tip mTip;

  protected FragmentActivitiesfeeditemTipBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView routineCardView, ImageView tipIcon,
      ConstraintLayout tipLayout, TextView tipText, TextView tipTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.routineCardView = routineCardView;
    this.tipIcon = tipIcon;
    this.tipLayout = tipLayout;
    this.tipText = tipText;
    this.tipTitle = tipTitle;
  }

  /**
   * Abstract so the subclass can store the Tip and schedule a view refresh in one step.
   */
  public abstract void setTip(@Nullable Tip tip);

  @Nullable
  public Tip getTip() {
    return mTip;
  }

  @NonNull
  public static FragmentActivitiesfeeditemTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default binding component and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentActivitiesfeeditemTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentActivitiesfeeditemTipBinding>inflateInternal(inflater, R.layout.fragment_activitiesfeeditem_tip, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentActivitiesfeeditemTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentActivitiesfeeditemTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the root view gets no layout params from
    // a container.
    return ViewDataBinding.<FragmentActivitiesfeeditemTipBinding>inflateInternal(inflater, R.layout.fragment_activitiesfeeditem_tip, null, false, component);
  }

  public static FragmentActivitiesfeeditemTipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentActivitiesfeeditemTipBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds to a view already inflated from this layout. The cast relies on the lookup by layout
    // id returning this binding type.
    return (FragmentActivitiesfeeditemTipBinding)bind(component, view, R.layout.fragment_activitiesfeeditem_tip);
  }
}
