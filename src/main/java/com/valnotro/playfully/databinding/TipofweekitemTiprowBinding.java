/*
 * Holds typed references to the views of the tip row, plus one bindable Tip. The views are the
 * specialist icon, name and title, the tip icon, text and title, and a title banner. Every inflate
 * overload finishes in ViewDataBinding.inflateInternal with R.layout.tipofweekitem_tiprow, and the
 * shorter forms fill in DataBindingUtil.getDefaultComponent() or a null parent. bind wraps a view
 * already inflated from that layout. setTip is left to a subclass, and getTip returns the stored
 * mTip.
 */
package com.valnotro.playfully.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.Tip;

public abstract class TipofweekitemTiprowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView specialistIcon;

  @NonNull
  public final TextView specialistName;

  @NonNull
  public final TextView specialistTitle;

  @NonNull
  public final ImageView tipIcon;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView tipTitle;

  @NonNull
  public final TextView titleBanner;

  /**
   * Null until setTip is called, so getTip may return null.
   */
  @Bindable
  protected Tip mTip;

  /**
   * Views arrive located and cast, and each final field is set once.
   */
  protected TipofweekitemTiprowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView specialistIcon, TextView specialistName, TextView specialistTitle,
      ImageView tipIcon, TextView tipText, TextView tipTitle, TextView titleBanner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.specialistIcon = specialistIcon;
    this.specialistName = specialistName;
    this.specialistTitle = specialistTitle;
    this.tipIcon = tipIcon;
    this.tipText = tipText;
    this.tipTitle = tipTitle;
    this.titleBanner = titleBanner;
  }

  /**
   * Implementations are expected to store mTip so that getTip reflects the last call.
   */
  public abstract void setTip(@Nullable Tip tip);

  @Nullable
  public Tip getTip() {
    return mTip;
  }

  @NonNull
  public static TipofweekitemTiprowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TipofweekitemTiprowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true and a non-null root, the row is added to root; otherwise root only
    // shapes layout parameters.
    return ViewDataBinding.<TipofweekitemTiprowBinding>inflateInternal(inflater, R.layout.tipofweekitem_tiprow, root, attachToRoot, component);
  }

  @NonNull
  public static TipofweekitemTiprowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TipofweekitemTiprowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is returned detached.
    return ViewDataBinding.<TipofweekitemTiprowBinding>inflateInternal(inflater, R.layout.tipofweekitem_tiprow, null, false, component);
  }

  public static TipofweekitemTiprowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TipofweekitemTiprowBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding the library keeps for tipofweekitem_tiprow, so the view must come from
    // that layout.
    return (TipofweekitemTiprowBinding)bind(component, view, R.layout.tipofweekitem_tiprow);
  }
}
