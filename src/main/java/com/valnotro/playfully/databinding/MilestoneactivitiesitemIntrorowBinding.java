/*
 * Declares the binding for the milestone intro row. It holds the five views of layout
 * milestoneactivitiesitem_introrow and the Milestone variable, and it leaves setMilestone to a
 * subclass that writes the values into the views. The static inflate and bind methods are the
 * entry points. The shorter overloads pass the default component from DataBindingUtil to the
 * deprecated ones, which create or wrap a binding for this layout and cast it to this type.
 */
package com.valnotro.playfully.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

/**
 * View fields are final and assigned once in the constructor, so a binding keeps the same view
 * objects for its whole life.
 */
public abstract class MilestoneactivitiesitemIntrorowBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.TextView categorySubcategoryText;
    @NonNull
    public final android.widget.TextView exampleText;
    @NonNull
    public final android.widget.LinearLayout introRowLayout;
    @NonNull
    public final android.widget.ImageView milestoneIcon;
    @NonNull
    public final android.widget.TextView milestoneText;
    // variables
      @Bindable
    protected com.valnotro.viewmodels.Milestone mMilestone;

    /**
     * Subclasses must pass the views in this fixed order, and _localFieldCount tells the base
     * class how many observable fields to track.
     */
    protected MilestoneactivitiesitemIntrorowBinding(final java.lang.Object _bindingComponent,
        final android.view.View _root, final int _localFieldCount,
        final android.widget.TextView categorySubcategoryText,
        final android.widget.TextView exampleText,
        final android.widget.LinearLayout introRowLayout,
        final android.widget.ImageView milestoneIcon,
        final android.widget.TextView milestoneText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.categorySubcategoryText = categorySubcategoryText;
        this.exampleText = exampleText;
        this.introRowLayout = introRowLayout;
        this.milestoneIcon = milestoneIcon;
        this.milestoneText = milestoneText;
    }
    // getters
    
    public abstract void setMilestone(@Nullable com.valnotro.viewmodels.Milestone Milestone);
    /**
     * Returns the last value given to setMilestone, which may be null; it does not read anything
     * back from the views.
     */
    @Nullable
    public com.valnotro.viewmodels.Milestone getMilestone() {
        return mMilestone;
    }
    
    // Static methods for inflate/bind
    @NonNull
    public static com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding inflate(@NonNull final android.view.LayoutInflater inflater,
                @Nullable final android.view.ViewGroup root, final boolean attachToRoot) {
        // Uses the default component; attachToRoot decides whether the new view is added to root
        // or only sized against it.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding inflate(@NonNull final android.view.LayoutInflater inflater,
        @Nullable final android.view.ViewGroup root, final boolean attachToRoot,
        @Nullable final java.lang.Object component) {
        // The layout id ties this factory to milestoneactivitiesitem_introrow, and the cast
        // expects that layout to yield this binding type.
        return (com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.valnotro.playfully.R.layout.milestoneactivitiesitem_introrow, root, attachToRoot, component);
    }
    @NonNull
    public static com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding inflate(@NonNull final android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding inflate(@NonNull final android.view.LayoutInflater inflater,
        @Nullable final java.lang.Object component) {
        // Inflates with no parent and without attaching, so the caller must add the root view to a
        // hierarchy itself.
        return (com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.valnotro.playfully.R.layout.milestoneactivitiesitem_introrow, null, false, component);
    }
    public static com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding bind(@NonNull final android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding bind(@NonNull final android.view.View view,
        @Nullable final java.lang.Object component) {
        // Wraps a view of this layout that already exists instead of inflating a new one.
        return (com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding)bind(component, view, com.valnotro.playfully.R.layout.milestoneactivitiesitem_introrow);
    }
}
