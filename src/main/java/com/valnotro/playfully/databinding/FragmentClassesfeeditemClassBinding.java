/*
 * Gives typed access to the eleven views of the fragment_classesfeeditem_class layout and holds
 * the VideoClass that a concrete subclass shows in them. It exposes cards, containers, three
 * Guidelines, text and image views, so callers can reach them without looking them up by id.
 * Instances come from the static inflate or bind methods, all tied to this layout id, and
 * setVideoClass supplies the data afterwards.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.R;
import com.valnotro.viewmodels.VideoClass;

public abstract class FragmentClassesfeeditemClassBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout classCardLayout;

  @NonNull
  public final CardView classCardView;

  @NonNull
  public final ImageView classImage;

  @NonNull
  public final TextView classInstructor;

  @NonNull
  public final TextView classesTitle;

  @NonNull
  public final Guideline imageHeightGuideline;

  @NonNull
  public final ImageView instructorImage;

  @NonNull
  public final Guideline leftBorder;

  @NonNull
  public final ConstraintLayout mainRowLayout;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final Guideline rightBorder;

  /**
   * Holds the last value passed to setVideoClass; null until one is set.
   */
  @Bindable
  protected VideoClass mVideoClass;

  /**
   * A subclass must pass the views in this order, which follows the field names alphabetically.
   * The three Guideline parameters share a type, so swapping leftBorder and rightBorder would
   * compile yet expose the wrong views.
   */
  protected FragmentClassesfeeditemClassBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout classCardLayout, CardView classCardView,
      ImageView classImage, TextView classInstructor, TextView classesTitle,
      Guideline imageHeightGuideline, ImageView instructorImage, Guideline leftBorder,
      ConstraintLayout mainRowLayout, ImageView playImage, Guideline rightBorder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.classCardLayout = classCardLayout;
    this.classCardView = classCardView;
    this.classImage = classImage;
    this.classInstructor = classInstructor;
    this.classesTitle = classesTitle;
    this.imageHeightGuideline = imageHeightGuideline;
    this.instructorImage = instructorImage;
    this.leftBorder = leftBorder;
    this.mainRowLayout = mainRowLayout;
    this.playImage = playImage;
    this.rightBorder = rightBorder;
  }

  /**
   * Implementations store the value and schedule a refresh of the views.
   */
  public abstract void setVideoClass(@Nullable VideoClass videoClass);

  @Nullable
  public VideoClass getVideoClass() {
    // Returns the stored reference, with no refresh or copy.
    return mVideoClass;
  }

  @NonNull
  public static FragmentClassesfeeditemClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentClassesfeeditemClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this layout under root. With attachToRoot false, root only supplies layout params,
    // as LayoutInflater does.
    return ViewDataBinding.<FragmentClassesfeeditemClassBinding>inflateInternal(inflater, R.layout.fragment_classesfeeditem_class, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentClassesfeeditemClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentClassesfeeditemClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the inflated root gets no layout params from a container.
    return ViewDataBinding.<FragmentClassesfeeditemClassBinding>inflateInternal(inflater, R.layout.fragment_classesfeeditem_class, null, false, component);
  }

  public static FragmentClassesfeeditemClassBinding bind(@NonNull View view) {
    // For a view that was already inflated. The default component is passed along.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentClassesfeeditemClassBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the binding that is looked up for this layout id to this type.
    return (FragmentClassesfeeditemClassBinding)bind(component, view, R.layout.fragment_classesfeeditem_class);
  }
}
