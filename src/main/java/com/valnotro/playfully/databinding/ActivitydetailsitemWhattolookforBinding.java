/*
 * Declares the view handles and the detailsRow variable for the what-to-look-for row layout, with
 * static factories that inflate that layout or bind an existing view to it. The concrete subclass
 * supplies setDetailsRow and the binding logic; this class only keeps the views passed to its
 * constructor and returns the current row. Overloads without a component argument delegate to the
 * ones that take one, passing DataBindingUtil's default component.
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
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.playfully.activitydetails.ActivityDetailsListItem;

public abstract class ActivitydetailsitemWhattolookforBinding extends ViewDataBinding {
  @NonNull
  public final Guideline leftBorder;

  @NonNull
  public final Guideline rightBorder;

  @NonNull
  public final ConstraintLayout rowLayout;

  @NonNull
  public final View spacer;

  @NonNull
  public final TextView titleBanner;

  @NonNull
  public final ImageView wtlfIcon;

  @NonNull
  public final TextView wtlfText;

  @Bindable
  protected ActivityDetailsListItem mDetailsRow;

  /**
   * Each view reference is stored once in a final field, so the binding keeps these exact view
   * objects for its whole life. _localFieldCount is passed straight to ViewDataBinding.
   */
  protected ActivitydetailsitemWhattolookforBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline leftBorder, Guideline rightBorder,
      ConstraintLayout rowLayout, View spacer, TextView titleBanner, ImageView wtlfIcon,
      TextView wtlfText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftBorder = leftBorder;
    this.rightBorder = rightBorder;
    this.rowLayout = rowLayout;
    this.spacer = spacer;
    this.titleBanner = titleBanner;
    this.wtlfIcon = wtlfIcon;
    this.wtlfText = wtlfText;
  }

  public abstract void setDetailsRow(@Nullable ActivityDetailsListItem DetailsRow);

  @Nullable
  public ActivityDetailsListItem getDetailsRow() {
    return mDetailsRow;
  }

  /**
   * Inflates with no parent and without attaching, so no parent layout params are applied to the
   * root.
   */
  @NonNull
  public static ActivitydetailsitemWhattolookforBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitydetailsitemWhattolookforBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitydetailsitemWhattolookforBinding>inflateInternal(inflater, R.layout.activitydetailsitem_whattolookfor, null, false, component);
  }

  /**
   * When attachToRoot is true, the inflated layout is added to root as well as bound.
   */
  @NonNull
  public static ActivitydetailsitemWhattolookforBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitydetailsitemWhattolookforBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Both inflate paths end here, with R.layout.activitydetailsitem_whattolookfor as the only
    // layout this class inflates.
    return ViewDataBinding.<ActivitydetailsitemWhattolookforBinding>inflateInternal(inflater, R.layout.activitydetailsitem_whattolookfor, root, attachToRoot, component);
  }

  /**
   * Wraps a view that was already inflated from activitydetailsitem_whattolookfor. The cast below
   * expects a binding for that layout.
   */
  public static ActivitydetailsitemWhattolookforBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitydetailsitemWhattolookforBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivitydetailsitemWhattolookforBinding)bind(component, view, R.layout.activitydetailsitem_whattolookfor);
  }
}
