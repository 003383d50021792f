/*
 * Declares the binding for a milestone row in the category list. It holds eleven views of layout
 * milestonecategorylist_milestonerow, among them the check circles, age text and see-games
 * container, plus the Milestone variable. The subclass implements setMilestone and decides which
 * views receive values, while this class only stores the view references and the variable. Callers
 * get an instance through inflate, which creates the view tree, or bind, which wraps one that
 * exists. The overloads without a component use the DataBindingUtil default and delegate to the
 * deprecated forms that name the layout.
 */
package com.valnotro.playfully.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

/**
 * Each view is a public final field, so row code can reach views such as milestoneCircle or
 * chevronImage directly, including ones that no bound value touches.
 */
public abstract class MilestonecategorylistMilestonerowBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.TextView ageText;
    @NonNull
    public final android.widget.ImageView chevronImage;
    @NonNull
    public final android.widget.TextView exampleText;
    @NonNull
    public final android.widget.ImageButton milestoneCircle;
    @NonNull
    public final android.widget.ImageView milestoneCircleChecked;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout milestoneInfoContainer;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout milestoneRowLayout;
    @NonNull
    public final android.widget.TextView milestoneText;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout seeGamesContainer;
    @NonNull
    public final android.widget.TextView seeGamesText;
    @NonNull
    public final android.widget.TextView subcategoryText;
    // variables
      @Bindable
    protected com.valnotro.viewmodels.Milestone mMilestone;

    /**
     * The eleven view parameters come in alphabetical order by field name, and a subclass must
     * cast its bindings slots in this same order or the wrong view lands in a field.
     */
    protected MilestonecategorylistMilestonerowBinding(final java.lang.Object _bindingComponent,
        final android.view.View _root, final int _localFieldCount,
        final android.widget.TextView ageText,
        final android.widget.ImageView chevronImage,
        final android.widget.TextView exampleText,
        final android.widget.ImageButton milestoneCircle,
        final android.widget.ImageView milestoneCircleChecked,
        final androidx.constraintlayout.widget.ConstraintLayout milestoneInfoContainer,
        final androidx.constraintlayout.widget.ConstraintLayout milestoneRowLayout,
        final android.widget.TextView milestoneText,
        final androidx.constraintlayout.widget.ConstraintLayout seeGamesContainer,
        final android.widget.TextView seeGamesText,
        final android.widget.TextView subcategoryText) {
        // The local field count goes to the base class before any view field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.ageText = ageText;
        this.chevronImage = chevronImage;
        this.exampleText = exampleText;
        this.milestoneCircle = milestoneCircle;
        this.milestoneCircleChecked = milestoneCircleChecked;
        this.milestoneInfoContainer = milestoneInfoContainer;
        this.milestoneRowLayout = milestoneRowLayout;
        this.milestoneText = milestoneText;
        this.seeGamesContainer = seeGamesContainer;
        this.seeGamesText = seeGamesText;
        this.subcategoryText = subcategoryText;
    }
    // getters
    
    public abstract void setMilestone(@Nullable com.valnotro.viewmodels.Milestone Milestone);
    /**
     * Returns the stored variable, which is null until setMilestone is called.
     */
    @Nullable
    public com.valnotro.viewmodels.Milestone getMilestone() {
        return mMilestone;
    }
    
    // Static methods for inflate/bind
    @NonNull
    public static com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding inflate(@NonNull final android.view.LayoutInflater inflater,
                @Nullable final android.view.ViewGroup root, final boolean attachToRoot) {
        // Delegates with the default component, so callers need not supply one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding inflate(@NonNull final android.view.LayoutInflater inflater,
        @Nullable final android.view.ViewGroup root, final boolean attachToRoot,
        @Nullable final java.lang.Object component) {
        // inflateInternal builds this layout's view tree and adds it to root when attachToRoot is
        // true; the result is cast to this binding type.
        return (com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.valnotro.playfully.R.layout.milestonecategorylist_milestonerow, root, attachToRoot, component);
    }
    @NonNull
    public static com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding inflate(@NonNull final android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding inflate(@NonNull final android.view.LayoutInflater inflater,
        @Nullable final java.lang.Object component) {
        // With a null parent, the row root's layout parameters are not applied by the inflater,
        // and the caller must attach the view.
        return (com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.valnotro.playfully.R.layout.milestonecategorylist_milestonerow, null, false, component);
    }
    public static com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding bind(@NonNull final android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding bind(@NonNull final android.view.View view,
        @Nullable final java.lang.Object component) {
        // Wraps an existing view; the cast expects the view to come from this layout.
        return (com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding)bind(component, view, com.valnotro.playfully.R.layout.milestonecategorylist_milestonerow);
    }
}
