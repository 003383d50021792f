/*
 * Holds typed references to the activity card's views, its guidelines and its nested common card
 * binding, plus the two bindable variables: the activity and the click handler. Subclasses set
 * both variables; this class only stores and returns them. The static inflate and bind methods
 * name the activity card layout resource and hand off to the data binding library, which builds
 * the subclass for the layout variant in use. Three guideline fields are nullable because the
 * sw360dp and sw600dp subclasses pass null for them.
 */
package com.valnotro.playfully.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.playfully.activitiesfeed.ActivitiesFeedClickListener;
import com.valnotro.viewmodels.Activity;

import nl.dionsegijn.konfetti.KonfettiView;

public abstract class ActivityCardBinding extends ViewDataBinding {
  @NonNull
  public final CommonActivityCardBinding commonCard;

  @NonNull
  public final KonfettiView confettiView;

  @NonNull
  public final ImageButton didItImageButton;

  @NonNull
  public final Guideline imageHeightGuideline;

  @NonNull
  public final Guideline leftBorder;

  @NonNull
  public final ConstraintLayout mainCardLayout;

  @NonNull
  public final Guideline rightBorder;

  /**
   * Null when the card comes from the sw360dp or sw600dp layout, so callers must check before use.
   */
  @Nullable
  public final Guideline rightButtonStart;

  @NonNull
  public final Guideline rightButtonTop;

  @NonNull
  public final CardView routineCardView;

  /**
   * Null in the sw360dp and sw600dp variants, like the other share button guideline.
   */
  @Nullable
  public final Guideline shareButtonEnd;

  @Nullable
  public final Guideline shareButtonStart;

  @NonNull
  public final ImageButton shareImageButton;

  /**
   * Set by subclass setters, which also mark it dirty so the next rebind forwards it to
   * commonCard.
   */
  @Bindable
  protected Activity mActivity;

  @Bindable
  protected ActivitiesFeedClickListener mClickHandler;

  /**
   * _localFieldCount is the number of observed fields the base class tracks; the subclasses pass
   * 1, for commonCard.
   */
  protected ActivityCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CommonActivityCardBinding commonCard, KonfettiView confettiView, ImageButton didItImageButton,
      Guideline imageHeightGuideline, Guideline leftBorder, ConstraintLayout mainCardLayout,
      Guideline rightBorder, Guideline rightButtonStart, Guideline rightButtonTop,
      CardView routineCardView, Guideline shareButtonEnd, Guideline shareButtonStart,
      ImageButton shareImageButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonCard = commonCard;
    // Marks commonCard as nested in this binding, so its rebind requests go through this one
    // rather than running on their own.
    setContainedBinding(this.commonCard);
    this.confettiView = confettiView;
    this.didItImageButton = didItImageButton;
    this.imageHeightGuideline = imageHeightGuideline;
    this.leftBorder = leftBorder;
    this.mainCardLayout = mainCardLayout;
    this.rightBorder = rightBorder;
    this.rightButtonStart = rightButtonStart;
    this.rightButtonTop = rightButtonTop;
    this.routineCardView = routineCardView;
    this.shareButtonEnd = shareButtonEnd;
    this.shareButtonStart = shareButtonStart;
    this.shareImageButton = shareImageButton;
  }

  /**
   * Each layout variant implements this by storing the value, setting a dirty bit and requesting a
   * rebind.
   */
  public abstract void setActivity(@Nullable Activity activity);

  @Nullable
  public Activity getActivity() {
    return mActivity;
  }

  public abstract void setClickHandler(@Nullable ActivitiesFeedClickListener clickHandler);

  @Nullable
  public ActivitiesFeedClickListener getClickHandler() {
    return mClickHandler;
  }

  /**
   * Uses the app-wide default binding component; attachToRoot has the usual LayoutInflater
   * meaning.
   */
  @NonNull
  public static ActivityCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates by layout resource, so the library can pick the binding class for whichever variant
    // of the layout resolves.
    return ViewDataBinding.<ActivityCardBinding>inflateInternal(inflater, R.layout.activity_card, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the card comes back unattached and without parent layout
    // params.
    return ViewDataBinding.<ActivityCardBinding>inflateInternal(inflater, R.layout.activity_card, null, false, component);
  }

  public static ActivityCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCardBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding around a view that is already inflated instead of inflating a new one.
    return (ActivityCardBinding)bind(component, view, R.layout.activity_card);
  }
}
