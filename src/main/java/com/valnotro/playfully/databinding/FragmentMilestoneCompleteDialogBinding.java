/*
 * Gives typed access to the nineteen views of the fragment_milestone_complete_dialog layout and
 * holds the Milestone a concrete subclass shows. Among the views are a KonfettiView, a
 * TextInputLayout for the date, two EditTexts, image and text views, and several containers.
 * Instances come from the static inflate or bind methods, each resolving to this layout id with
 * DataBindingUtil's default component unless one is passed. setMilestone supplies the data after
 * construction.
 */
package com.valnotro.playfully.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.valnotro.playfully.R;
import com.valnotro.viewmodels.Milestone;

import nl.dionsegijn.konfetti.KonfettiView;

public abstract class FragmentMilestoneCompleteDialogBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout buttonBar;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final KonfettiView confettiView;

  @NonNull
  public final EditText date;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final TextView imageHint;

  @NonNull
  public final TextInputLayout inputLayoutDate;

  @NonNull
  public final Guideline leftBorder;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final EditText message;

  @NonNull
  public final ImageView milestoneIcon;

  @NonNull
  public final TextView milestoneText;

  @NonNull
  public final ImageView momentImage;

  /**
   * Typed as plain View, so callers must cast before using any API beyond View.
   */
  @NonNull
  public final View progressBar;

  @NonNull
  public final Guideline rightBorder;

  /**
   * Also plain View: click listeners can be set directly, but anything beyond View needs a cast.
   */
  @NonNull
  public final View submitButton;

  @NonNull
  public final TextView titleBanner;

  /**
   * Holds the last Milestone passed to setMilestone; null until one is set.
   */
  @Bindable
  protected Milestone mMilestone;

  /**
   * A subclass must pass the views in this order, which follows the field names alphabetically.
   * date and message are both EditText, so swapping them would compile yet expose each field under
   * the other's name.
   */
  protected FragmentMilestoneCompleteDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout buttonBar, ImageButton cameraButton,
      ImageView closeButton, KonfettiView confettiView, EditText date, TextView dialogTitle,
      ConstraintLayout imageContainer, TextView imageHint, TextInputLayout inputLayoutDate,
      Guideline leftBorder, ConstraintLayout mainLayout, EditText message, ImageView milestoneIcon,
      TextView milestoneText, ImageView momentImage, View progressBar, Guideline rightBorder,
      View submitButton, TextView titleBanner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonBar = buttonBar;
    this.cameraButton = cameraButton;
    this.closeButton = closeButton;
    this.confettiView = confettiView;
    this.date = date;
    this.dialogTitle = dialogTitle;
    this.imageContainer = imageContainer;
    this.imageHint = imageHint;
    this.inputLayoutDate = inputLayoutDate;
    this.leftBorder = leftBorder;
    this.mainLayout = mainLayout;
    this.message = message;
    this.milestoneIcon = milestoneIcon;
    this.milestoneText = milestoneText;
    this.momentImage = momentImage;
    this.progressBar = progressBar;
    this.rightBorder = rightBorder;
    this.submitButton = submitButton;
    this.titleBanner = titleBanner;
  }

  /**
   * Implementations store the Milestone and schedule the view update.
   */
  public abstract void setMilestone(@Nullable Milestone milestone);

  @Nullable
  public Milestone getMilestone() {
    // Returns the stored reference, with no refresh or copy.
    return mMilestone;
  }

  @NonNull
  public static FragmentMilestoneCompleteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMilestoneCompleteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates under root. With attachToRoot false, root only supplies layout params, as
    // LayoutInflater does.
    return ViewDataBinding.<FragmentMilestoneCompleteDialogBinding>inflateInternal(inflater, R.layout.fragment_milestone_complete_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMilestoneCompleteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form but with no parent view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMilestoneCompleteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the dialog root gets no layout params from a container.
    return ViewDataBinding.<FragmentMilestoneCompleteDialogBinding>inflateInternal(inflater, R.layout.fragment_milestone_complete_dialog, null, false, component);
  }

  public static FragmentMilestoneCompleteDialogBinding bind(@NonNull View view) {
    // For a view that was already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMilestoneCompleteDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the binding looked up for this layout id to this type.
    return (FragmentMilestoneCompleteDialogBinding)bind(component, view, R.layout.fragment_milestone_complete_dialog);
  }
}
