/*
 * Turns an Android layout resource id and its inflated root view into the matching generated
 * binding object for eleven layouts. A static SparseIntArray maps each R.layout id to a small
 * internal constant. getDataBinder switches on that constant and checks the root view's tag string
 * before it builds the binding. Layout ids missing from the table give null, and
 * collectDependencies names the base adapters mapper as a further mapper. The multi-view overload
 * never returns a binding, the tag lookup always returns 0 and the BR lookup always returns null.
 */
package com.seltavik.cg;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AccountDeleteBinding;
import app.binding.CategoryListBinding;
import app.binding.DetailBinding;
import app.binding.HomeBinding;
import app.binding.LoginBinding;
import app.binding.ProgressBinding;
import app.binding.RecipeDetailBinding;
import app.binding.RestoreBinding;
import app.binding.ReviewEditBinding;
import app.binding.SettingsBinding;
import app.binding.UserListBinding;

import com.seltavik.cg.russia.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal constants run from 1 to 11, so 0 can mean "not a layout of this mapper", because
   * SparseIntArray.get returns 0 for an absent key.
   */
  private static final int LAYOUT_ACTIVITYGLOBALSEARCHNEW = 1;

  private static final int LAYOUT_ACTIVITYHOMENEW = 2;

  private static final int LAYOUT_ACTIVITYMAPDETAILVIEW = 3;

  private static final int LAYOUT_ACTIVITYPREMIUMNEW = 4;

  private static final int LAYOUT_ACTIVITYRECIPEDETAIL = 5;

  private static final int LAYOUT_ACTIVITYUSER = 6;

  private static final int LAYOUT_CONTACTUSLAYOUT = 7;

  private static final int LAYOUT_DIALOGUSERDELETEACCOUNT = 8;

  private static final int LAYOUT_LOGINACTIVITY = 9;

  private static final int LAYOUT_SPLASHSCREEN = 10;

  private static final int LAYOUT_USERACTIVITYFEEDBACKEDIT = 11;

  /**
   * The capacity of 11 matches the eleven puts in the static block; the table is filled once at
   * class load and is only read after that.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_IDS = new SparseIntArray(11);

  static {
    // Each layout id maps to exactly one constant, so adding a layout needs a new constant, a put
    // here and a matching case in getDataBinder.
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_global_search_new, LAYOUT_ACTIVITYGLOBALSEARCHNEW);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_home_new, LAYOUT_ACTIVITYHOMENEW);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_map_detail_view, LAYOUT_ACTIVITYMAPDETAILVIEW);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_premium_new, LAYOUT_ACTIVITYPREMIUMNEW);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_recipe_detail, LAYOUT_ACTIVITYRECIPEDETAIL);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_user, LAYOUT_ACTIVITYUSER);
    INTERNAL_LAYOUT_IDS.put(R.layout.contactus_layout, LAYOUT_CONTACTUSLAYOUT);
    INTERNAL_LAYOUT_IDS.put(R.layout.dialog_user_delete_account, LAYOUT_DIALOGUSERDELETEACCOUNT);
    INTERNAL_LAYOUT_IDS.put(R.layout.login_activity, LAYOUT_LOGINACTIVITY);
    INTERNAL_LAYOUT_IDS.put(R.layout.splash_screen, LAYOUT_SPLASHSCREEN);
    INTERNAL_LAYOUT_IDS.put(R.layout.user_activity_feedback_edit, LAYOUT_USERACTIVITYFEEDBACKEDIT);
  }

  @Override
  public List collectDependencies() {
    // The list has one element, the data binding library's base adapters mapper, and it is the
    // only dependency this mapper declares.
    ArrayList result = new ArrayList(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For an unknown layoutId, get returns 0, so the > 0 test skips straight to the null return at
    // the end.
    int localizedLayoutId = INTERNAL_LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root view without a tag throws before any tag comparison is tried.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag "layout/<name>_0" for its own layout; for example,
      // activity_home_new maps to 2, and a root tag equal to "layout/activity_home_new_0" builds a
      // HomeBinding, while any other tag throws IllegalArgumentException quoting the tag it
      // received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYGLOBALSEARCHNEW: {
          if ("layout/activity_global_search_new_0".equals(tag)) {
            // Binding class names do not follow the layout names, so activity_global_search_new
            // builds a CategoryListBinding.
            return new CategoryListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_global_search_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMENEW: {
          if ("layout/activity_home_new_0".equals(tag)) {
            return new HomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAPDETAILVIEW: {
          if ("layout/activity_map_detail_view_0".equals(tag)) {
            return new DetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_map_detail_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPREMIUMNEW: {
          if ("layout/activity_premium_new_0".equals(tag)) {
            return new RestoreBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_premium_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECIPEDETAIL: {
          if ("layout/activity_recipe_detail_0".equals(tag)) {
            return new RecipeDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_recipe_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSER: {
          if ("layout/activity_user_0".equals(tag)) {
            return new UserListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_user is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTACTUSLAYOUT: {
          if ("layout/contactus_layout_0".equals(tag)) {
            return new SettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for contactus_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUSERDELETEACCOUNT: {
          if ("layout/dialog_user_delete_account_0".equals(tag)) {
            return new AccountDeleteBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_user_delete_account is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINACTIVITY: {
          if ("layout/login_activity_0".equals(tag)) {
            return new LoginBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for login_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SPLASHSCREEN: {
          if ("layout/splash_screen_0".equals(tag)) {
            return new ProgressBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for splash_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYFEEDBACKEDIT: {
          if ("layout/user_activity_feedback_edit_0".equals(tag)) {
            return new ReviewEditBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_feedback_edit is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are absent from the table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before the table is consulted.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked: a known layout whose first view has no tag throws,
      // while a tagged one still falls through to null, because no case builds a binding from
      // several views.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reports 0 for every tag string, so no layout is resolved by tag here.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for every BR id.
    return null;
  }
}
