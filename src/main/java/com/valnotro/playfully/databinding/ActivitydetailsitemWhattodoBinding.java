/*
 * Declares the view handles for one instruction row of the what-to-do list, inflated from
 * R.layout.activitydetailsitem_whattodo, and its single bindable ActivityDetailsListItem.
 * setDetailsRow is abstract and left to a subclass, while getDetailsRow returns mDetailsRow. The
 * static inflate and bind methods create a binding for a new view or wrap one already inflated
 * from that layout.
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
import com.valnotro.playfully.activitydetails.ActivityDetailsListItem;

public abstract class ActivitydetailsitemWhattodoBinding extends ViewDataBinding {
  @NonNull
  public final View bottomLine;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final TextView instructionsTitle;

  @NonNull
  public final Guideline leftBorder;

  @NonNull
  public final TextView numberLabel;

  @NonNull
  public final Guideline rightBorder;

  @NonNull
  public final ConstraintLayout rowLayout;

  @NonNull
  public final View spacer;

  @NonNull
  public final View topLine;

  /**
   * Returned by getDetailsRow; it is null until something assigns it.
   */
  @Bindable
  protected ActivityDetailsListItem mDetailsRow;

  /**
   * Keeps views located by the caller in final fields, so they stay the same for the binding's
   * life; bottomLine, spacer and topLine are plain Views.
   */
  protected ActivitydetailsitemWhattodoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View bottomLine, TextView instructionText, TextView instructionsTitle,
      Guideline leftBorder, TextView numberLabel, Guideline rightBorder,
      ConstraintLayout rowLayout, View spacer, View topLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLine = bottomLine;
    this.instructionText = instructionText;
    this.instructionsTitle = instructionsTitle;
    this.leftBorder = leftBorder;
    this.numberLabel = numberLabel;
    this.rightBorder = rightBorder;
    this.rowLayout = rowLayout;
    this.spacer = spacer;
    this.topLine = topLine;
  }

  /**
   * Abstract, so what happens when the row changes is defined by the subclass; assigning
   * mDetailsRow directly bypasses that.
   */
  public abstract void setDetailsRow(@Nullable ActivityDetailsListItem detailsRow);

  @Nullable
  public ActivityDetailsListItem getDetailsRow() {
    return mDetailsRow;
  }

  /**
   * Delegates with DataBindingUtil.getDefaultComponent(); when attachToRoot is true, the row is
   * added to root straight away.
   */
  @NonNull
  public static ActivitydetailsitemWhattodoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Overload for an explicit component; the non-deprecated overloads pass the default one.
   */
  @Deprecated
  @NonNull
  public static ActivitydetailsitemWhattodoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitydetailsitemWhattodoBinding>inflateInternal(inflater, R.layout.activitydetailsitem_whattodo, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and does not attach the row.
   */
  @NonNull
  public static ActivitydetailsitemWhattodoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitydetailsitemWhattodoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitydetailsitemWhattodoBinding>inflateInternal(inflater, R.layout.activitydetailsitem_whattodo, null, false, component);
  }

  /**
   * Wraps a view already inflated from activitydetailsitem_whattodo; the cast below assumes the
   * view came from that layout.
   */
  public static ActivitydetailsitemWhattodoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitydetailsitemWhattodoBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivitydetailsitemWhattodoBinding)bind(component, view, R.layout.activitydetailsitem_whattodo);
  }
}
