/*
 * Turns a layout resource id plus the root view's tag into the binding class for that layout, and
 * maps tags and variable ids back to layout ids and names. Both getDataBinder overloads first map
 * the resource id to a local constant from 1 to 17 through INTERNAL_LAYOUT_ID_LOOKUP, then compare
 * the tag string to pick the variant class, such as the sw600dp or the default one. getLayoutId
 * goes the other way, from tag string to resource id, through InnerLayoutIdLookup. All lookup
 * tables are filled once in static initializers and only read afterwards.
 */
package com.valnotro.playfully;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnotro.playfully.databinding.ActivityCardBindingImpl;
import com.valnotro.playfully.databinding.ActivityCardBindingSw360dpImpl;
import com.valnotro.playfully.databinding.ActivityCardBindingSw600dpImpl;
import com.valnotro.playfully.databinding.ActivitydetailsitemImageBindingImpl;
import com.valnotro.playfully.databinding.ActivitydetailsitemLyricsBindingImpl;
import com.valnotro.playfully.databinding.ActivitydetailsitemWhattodoBindingImpl;
import com.valnotro.playfully.databinding.ActivitydetailsitemWhattolookforBindingImpl;
import com.valnotro.playfully.databinding.CommonActivityCardBindingImpl;
import com.valnotro.playfully.databinding.FragmentActivitiesfeeditemTipBindingImpl;
import com.valnotro.playfully.databinding.FragmentClassesfeeditemClassBindingImpl;
import com.valnotro.playfully.databinding.FragmentClassesfeeditemClassBindingSw600dpImpl;
import com.valnotro.playfully.databinding.FragmentMilestoneCompleteDialogBindingImpl;
import com.valnotro.playfully.databinding.FragmentMilestonesdialogitemMilestoneBindingImpl;
import com.valnotro.playfully.databinding.FragmentMilestonesfeeditemChildheaderBindingImpl;
import com.valnotro.playfully.databinding.MilestoneactivitiesitemActivityrowBindingImpl;
import com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBindingImpl;
import com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBindingImpl;
import com.valnotro.playfully.databinding.RecentactivitiesitemActivityrowBindingImpl;
import com.valnotro.playfully.databinding.TipofweekitemActivityrowBindingImpl;
import com.valnotro.playfully.databinding.TipofweekitemTiprowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants start at 1, because SparseIntArray.get yields 0 for a missing key and
   * the binder methods treat 0 as a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYCARD = 1;

  private static final int LAYOUT_ACTIVITYDETAILSITEMIMAGE = 2;

  private static final int LAYOUT_ACTIVITYDETAILSITEMLYRICS = 3;

  private static final int LAYOUT_ACTIVITYDETAILSITEMWHATTODO = 4;

  private static final int LAYOUT_ACTIVITYDETAILSITEMWHATTOLOOKFOR = 5;

  private static final int LAYOUT_COMMONACTIVITYCARD = 6;

  private static final int LAYOUT_FRAGMENTACTIVITIESFEEDITEMTIP = 7;

  private static final int LAYOUT_FRAGMENTCLASSESFEEDITEMCLASS = 8;

  private static final int LAYOUT_FRAGMENTMILESTONECOMPLETEDIALOG = 9;

  private static final int LAYOUT_FRAGMENTMILESTONESDIALOGITEMMILESTONE = 10;

  private static final int LAYOUT_FRAGMENTMILESTONESFEEDITEMCHILDHEADER = 11;

  private static final int LAYOUT_MILESTONEACTIVITIESITEMACTIVITYROW = 12;

  private static final int LAYOUT_MILESTONEACTIVITIESITEMINTROROW = 13;

  private static final int LAYOUT_MILESTONECATEGORYLISTMILESTONEROW = 14;

  private static final int LAYOUT_RECENTACTIVITIESITEMACTIVITYROW = 15;

  private static final int LAYOUT_TIPOFWEEKITEMACTIVITYROW = 16;

  private static final int LAYOUT_TIPOFWEEKITEMTIPROW = 17;

  /**
   * Keyed by layout resource id and sized for the 17 layouts; each layout has one entry even when
   * it has several qualified variants, because the variant is picked later from the tag.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_card, LAYOUT_ACTIVITYCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activitydetailsitem_image, LAYOUT_ACTIVITYDETAILSITEMIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activitydetailsitem_lyrics, LAYOUT_ACTIVITYDETAILSITEMLYRICS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activitydetailsitem_whattodo, LAYOUT_ACTIVITYDETAILSITEMWHATTODO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activitydetailsitem_whattolookfor, LAYOUT_ACTIVITYDETAILSITEMWHATTOLOOKFOR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_activity_card, LAYOUT_COMMONACTIVITYCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_activitiesfeeditem_tip, LAYOUT_FRAGMENTACTIVITIESFEEDITEMTIP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_classesfeeditem_class, LAYOUT_FRAGMENTCLASSESFEEDITEMCLASS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_milestone_complete_dialog, LAYOUT_FRAGMENTMILESTONECOMPLETEDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_milestonesdialogitem_milestone, LAYOUT_FRAGMENTMILESTONESDIALOGITEMMILESTONE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_milestonesfeeditem_childheader, LAYOUT_FRAGMENTMILESTONESFEEDITEMCHILDHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.milestoneactivitiesitem_activityrow, LAYOUT_MILESTONEACTIVITIESITEMACTIVITYROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.milestoneactivitiesitem_introrow, LAYOUT_MILESTONEACTIVITIESITEMINTROROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.milestonecategorylist_milestonerow, LAYOUT_MILESTONECATEGORYLISTMILESTONEROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recentactivitiesitem_activityrow, LAYOUT_RECENTACTIVITIESITEMACTIVITYROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tipofweekitem_activityrow, LAYOUT_TIPOFWEEKITEMACTIVITYROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tipofweekitem_tiprow, LAYOUT_TIPOFWEEKITEMTIPROW);
  }

  /**
   * Returns a new binding for the view of a registered layout, throws when the tag is missing or
   * matches no variant, and returns null when the resource id is not registered.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For example, R.layout.tipofweekitem_tiprow yields 17 (LAYOUT_TIPOFWEEKITEMTIPROW), while an
    // unregistered id yields 0 and goes straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is required because it names the layout folder and file the view was inflated
      // from, which is the only way to tell the variants of one layout apart.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // activity_card has three variants, each with its own binding class; the tags are compared
        // exactly, so the order of the checks does not change the result, and any other tag string
        // throws IllegalArgumentException.
        case  LAYOUT_ACTIVITYCARD: {
          if ("layout-sw600dp/activity_card_0".equals(tag)) {
            return new ActivityCardBindingSw600dpImpl(bindingComponent, view);
          }
          if ("layout/activity_card_0".equals(tag)) {
            return new ActivityCardBindingImpl(bindingComponent, view);
          }
          if ("layout-sw360dp/activity_card_0".equals(tag)) {
            return new ActivityCardBindingSw360dpImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDETAILSITEMIMAGE: {
          if ("layout/activitydetailsitem_image_0".equals(tag)) {
            return new ActivitydetailsitemImageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activitydetailsitem_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDETAILSITEMLYRICS: {
          if ("layout/activitydetailsitem_lyrics_0".equals(tag)) {
            return new ActivitydetailsitemLyricsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activitydetailsitem_lyrics is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDETAILSITEMWHATTODO: {
          if ("layout/activitydetailsitem_whattodo_0".equals(tag)) {
            return new ActivitydetailsitemWhattodoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activitydetailsitem_whattodo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDETAILSITEMWHATTOLOOKFOR: {
          if ("layout/activitydetailsitem_whattolookfor_0".equals(tag)) {
            return new ActivitydetailsitemWhattolookforBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activitydetailsitem_whattolookfor is invalid. Received: " + tag);
        }
        // This binding class takes an array of root views, so the single view is wrapped in a
        // one-element array; the same class is built by the View[] overload below.
        case  LAYOUT_COMMONACTIVITYCARD: {
          if ("layout/common_activity_card_0".equals(tag)) {
            return new CommonActivityCardBindingImpl(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for common_activity_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACTIVITIESFEEDITEMTIP: {
          if ("layout/fragment_activitiesfeeditem_tip_0".equals(tag)) {
            return new FragmentActivitiesfeeditemTipBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_activitiesfeeditem_tip is invalid. Received: " + tag);
        }
        // Two variants: the sw600dp tag gets its own binding class, and the plain layout tag gets
        // the default one.
        case  LAYOUT_FRAGMENTCLASSESFEEDITEMCLASS: {
          if ("layout-sw600dp/fragment_classesfeeditem_class_0".equals(tag)) {
            return new FragmentClassesfeeditemClassBindingSw600dpImpl(bindingComponent, view);
          }
          if ("layout/fragment_classesfeeditem_class_0".equals(tag)) {
            return new FragmentClassesfeeditemClassBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_classesfeeditem_class is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMILESTONECOMPLETEDIALOG: {
          if ("layout/fragment_milestone_complete_dialog_0".equals(tag)) {
            return new FragmentMilestoneCompleteDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_milestone_complete_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMILESTONESDIALOGITEMMILESTONE: {
          if ("layout/fragment_milestonesdialogitem_milestone_0".equals(tag)) {
            return new FragmentMilestonesdialogitemMilestoneBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_milestonesdialogitem_milestone is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMILESTONESFEEDITEMCHILDHEADER: {
          if ("layout/fragment_milestonesfeeditem_childheader_0".equals(tag)) {
            return new FragmentMilestonesfeeditemChildheaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_milestonesfeeditem_childheader is invalid. Received: " + tag);
        }
        case  LAYOUT_MILESTONEACTIVITIESITEMACTIVITYROW: {
          if ("layout/milestoneactivitiesitem_activityrow_0".equals(tag)) {
            return new MilestoneactivitiesitemActivityrowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for milestoneactivitiesitem_activityrow is invalid. Received: " + tag);
        }
        case  LAYOUT_MILESTONEACTIVITIESITEMINTROROW: {
          if ("layout/milestoneactivitiesitem_introrow_0".equals(tag)) {
            return new MilestoneactivitiesitemIntrorowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for milestoneactivitiesitem_introrow is invalid. Received: " + tag);
        }
        case  LAYOUT_MILESTONECATEGORYLISTMILESTONEROW: {
          if ("layout/milestonecategorylist_milestonerow_0".equals(tag)) {
            return new MilestonecategorylistMilestonerowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for milestonecategorylist_milestonerow is invalid. Received: " + tag);
        }
        case  LAYOUT_RECENTACTIVITIESITEMACTIVITYROW: {
          if ("layout/recentactivitiesitem_activityrow_0".equals(tag)) {
            return new RecentactivitiesitemActivityrowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for recentactivitiesitem_activityrow is invalid. Received: " + tag);
        }
        case  LAYOUT_TIPOFWEEKITEMACTIVITYROW: {
          if ("layout/tipofweekitem_activityrow_0".equals(tag)) {
            return new TipofweekitemActivityrowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for tipofweekitem_activityrow is invalid. Received: " + tag);
        }
        case  LAYOUT_TIPOFWEEKITEMTIPROW: {
          if ("layout/tipofweekitem_tiprow_0".equals(tag)) {
            return new TipofweekitemTiprowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for tipofweekitem_tiprow is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every local
    // constant from 1 to 17 has a case that either returns or throws.
    return null;
  }

  /**
   * Overload for a layout bound across several root views; it handles only common_activity_card,
   * so any other registered layout falls through the switch and returns null without throwing.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] below from
    // failing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the rest of the array is passed unchanged to the
      // binding constructor.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_COMMONACTIVITYCARD: {
          if ("layout/common_activity_card_0".equals(tag)) {
            return new CommonActivityCardBindingImpl(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for common_activity_card is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Maps a tag string back to its layout resource id, with 0 for a null or unknown tag; for
   * example, all three activity_card tags, including "layout-sw360dp/activity_card_0", give
   * R.layout.activity_card.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check turns a missing key into 0 instead of unboxing null, which would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name for a BR id, such as 5 giving "tip" to match BR.tip; an id not in
   * the table gives null, because SparseArray.get returns null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The result holds one entry, the mapper of the data binding base adapters library, and a new
   * list and mapper instance are made on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested holder class, its table is built only when the class is first used, on the first
   * call of convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * Nine entries, ids 0 to 8; they must match the constants in BR, or convertBrIdToString
     * returns a wrong name or null.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "detailsRow");
      sKeys.put(2, "activity");
      sKeys.put(3, "clickHandler");
      sKeys.put(4, "milestone");
      sKeys.put(5, "tip");
      sKeys.put(6, "user");
      sKeys.put(7, "videoClass");
      sKeys.put(8, "child");
    }
  }

  /**
   * Holds 20 tag strings for 17 layouts; several tags share one resource id, so this map goes from
   * tag to layout and is not a reverse of INTERNAL_LAYOUT_ID_LOOKUP.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(20);

    static {
      // Each key has the form layout folder, slash, layout name, then "_0", exactly the strings
      // getDataBinder compares against the view tag.
      sKeys.put("layout-sw600dp/activity_card_0", R.layout.activity_card);
      sKeys.put("layout/activity_card_0", R.layout.activity_card);
      sKeys.put("layout-sw360dp/activity_card_0", R.layout.activity_card);
      sKeys.put("layout/activitydetailsitem_image_0", R.layout.activitydetailsitem_image);
      sKeys.put("layout/activitydetailsitem_lyrics_0", R.layout.activitydetailsitem_lyrics);
      sKeys.put("layout/activitydetailsitem_whattodo_0", R.layout.activitydetailsitem_whattodo);
      sKeys.put("layout/activitydetailsitem_whattolookfor_0", R.layout.activitydetailsitem_whattolookfor);
      sKeys.put("layout/common_activity_card_0", R.layout.common_activity_card);
      sKeys.put("layout/fragment_activitiesfeeditem_tip_0", R.layout.fragment_activitiesfeeditem_tip);
      sKeys.put("layout-sw600dp/fragment_classesfeeditem_class_0", R.layout.fragment_classesfeeditem_class);
      sKeys.put("layout/fragment_classesfeeditem_class_0", R.layout.fragment_classesfeeditem_class);
      sKeys.put("layout/fragment_milestone_complete_dialog_0", R.layout.fragment_milestone_complete_dialog);
      sKeys.put("layout/fragment_milestonesdialogitem_milestone_0", R.layout.fragment_milestonesdialogitem_milestone);
      sKeys.put("layout/fragment_milestonesfeeditem_childheader_0", R.layout.fragment_milestonesfeeditem_childheader);
      sKeys.put("layout/milestoneactivitiesitem_activityrow_0", R.layout.milestoneactivitiesitem_activityrow);
      sKeys.put("layout/milestoneactivitiesitem_introrow_0", R.layout.milestoneactivitiesitem_introrow);
      sKeys.put("layout/milestonecategorylist_milestonerow_0", R.layout.milestonecategorylist_milestonerow);
      sKeys.put("layout/recentactivitiesitem_activityrow_0", R.layout.recentactivitiesitem_activityrow);
      sKeys.put("layout/tipofweekitem_activityrow_0", R.layout.tipofweekitem_activityrow);
      sKeys.put("layout/tipofweekitem_tiprow_0", R.layout.tipofweekitem_tiprow);
    }
  }
}
