/*
 * Wraps battery dialog layout R.layout.C, a RelativeLayout root, in typed fields. The fields cover
 * three parallel groups (left, right and case), each with summary and detail layouts, a
 * DialogBatteryView, a name text and a level text, plus a title, divider, scroll view and footer.
 * inflate builds the tree and hands it to bind, which finds each of the 21 children by id. All are
 * required, and the first missing one stops binding with a NullPointerException naming its
 * resource, so a returned object has every field set.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.view.DialogBatteryView;

public final class BatteryInfoDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The case group uses ids fc through jc. Every view in it is required, just like the left and
   * right groups.
   */
  @NonNull
  public final LinearLayout caseDetailLayout;

  @NonNull
  public final DialogBatteryView caseBatteryView;

  @NonNull
  public final TextView caseLevelText;

  @NonNull
  public final TextView caseNameText;

  @NonNull
  public final LinearLayout caseSummaryLayout;

  /**
   * Located as a plain View by id Q1 and checked before every other child.
   */
  @NonNull
  public final View dividerView;

  /**
   * footerLayout (Ec) holds the footer row; footerText (Fc) and footerValueText (Ed) are bound as
   * separate fields.
   */
  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView footerValueText;

  /**
   * leftBatteryView and the other two battery views must be DialogBatteryView instances in the
   * layout, or the typed assignment fails.
   */
  @NonNull
  public final DialogBatteryView leftBatteryView;

  @NonNull
  public final LinearLayout leftDetailLayout;

  @NonNull
  public final TextView leftLevelText;

  @NonNull
  public final TextView leftNameText;

  @NonNull
  public final LinearLayout leftSummaryLayout;

  /**
   * The right group's ids run db through hb, in the same summary, detail, battery, name, level
   * order as the left group's m7 through q7.
   */
  @NonNull
  public final DialogBatteryView rightBatteryView;

  @NonNull
  public final LinearLayout rightDetailLayout;

  @NonNull
  public final TextView rightLevelText;

  @NonNull
  public final TextView rightNameText;

  @NonNull
  public final LinearLayout rightSummaryLayout;

  /**
   * Shares id rb with the scroll views of the license and things-to-try layouts; each lookup is
   * limited to its own root.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleText;

  /**
   * The parameters are in a different order from the lookups in bind. Many share a type
   * (LinearLayout, TextView, DialogBatteryView), so a swapped pair would compile but bind the
   * wrong view.
   */
  private BatteryInfoDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout caseDetailLayout, @NonNull DialogBatteryView caseBatteryView,
      @NonNull TextView caseLevelText, @NonNull TextView caseNameText,
      @NonNull LinearLayout caseSummaryLayout, @NonNull View dividerView,
      @NonNull LinearLayout footerLayout, @NonNull TextView footerText,
      @NonNull TextView footerValueText, @NonNull DialogBatteryView leftBatteryView,
      @NonNull LinearLayout leftDetailLayout, @NonNull TextView leftLevelText,
      @NonNull TextView leftNameText, @NonNull LinearLayout leftSummaryLayout,
      @NonNull DialogBatteryView rightBatteryView, @NonNull LinearLayout rightDetailLayout,
      @NonNull TextView rightLevelText, @NonNull TextView rightNameText,
      @NonNull LinearLayout rightSummaryLayout, @NonNull ScrollView scrollView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.caseDetailLayout = caseDetailLayout;
    this.caseBatteryView = caseBatteryView;
    this.caseLevelText = caseLevelText;
    this.caseNameText = caseNameText;
    this.caseSummaryLayout = caseSummaryLayout;
    this.dividerView = dividerView;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.footerValueText = footerValueText;
    this.leftBatteryView = leftBatteryView;
    this.leftDetailLayout = leftDetailLayout;
    this.leftLevelText = leftLevelText;
    this.leftNameText = leftNameText;
    this.leftSummaryLayout = leftSummaryLayout;
    this.rightBatteryView = rightBatteryView;
    this.rightDetailLayout = rightDetailLayout;
    this.rightLevelText = rightLevelText;
    this.rightNameText = rightNameText;
    this.rightSummaryLayout = rightSummaryLayout;
    this.scrollView = scrollView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatteryInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatteryInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching and added by hand only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.C, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatteryInfoDialogBinding bind(@NonNull View rootView) {
    // id is updated before each of the 21 lookups, so the error path always reports the last id
    // tried, the first one that returned null.
    int id;
    missingId: {
      // The divider and title are checked first, so in a layout missing many views they are the
      // ones reported.
      id = R.id.Q1;
      View _dividerView = ViewBindings.findChildViewById(rootView, id);
      if (_dividerView == null) {
        break missingId;
      }

      id = R.id.x5;
      TextView _titleText = ViewBindings.findChildViewById(rootView, id);
      if (_titleText == null) {
        break missingId;
      }

      // The left group is checked before the right, scroll and case views. A layout missing only
      // case views therefore passes every check up to fc.
      id = R.id.m7;
      LinearLayout _leftSummaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (_leftSummaryLayout == null) {
        break missingId;
      }

      id = R.id.n7;
      LinearLayout _leftDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (_leftDetailLayout == null) {
        break missingId;
      }

      id = R.id.o7;
      DialogBatteryView _leftBatteryView = ViewBindings.findChildViewById(rootView, id);
      if (_leftBatteryView == null) {
        break missingId;
      }

      id = R.id.p7;
      TextView _leftNameText = ViewBindings.findChildViewById(rootView, id);
      if (_leftNameText == null) {
        break missingId;
      }

      id = R.id.q7;
      TextView _leftLevelText = ViewBindings.findChildViewById(rootView, id);
      if (_leftLevelText == null) {
        break missingId;
      }

      // The right group mirrors the left one step for step, so removing a view from one side of
      // the layout breaks binding just as it would on the other.
      id = R.id.db;
      LinearLayout _rightSummaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (_rightSummaryLayout == null) {
        break missingId;
      }

      id = R.id.eb;
      LinearLayout _rightDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (_rightDetailLayout == null) {
        break missingId;
      }

      id = R.id.fb;
      DialogBatteryView _rightBatteryView = ViewBindings.findChildViewById(rootView, id);
      if (_rightBatteryView == null) {
        break missingId;
      }

      id = R.id.gb;
      TextView _rightNameText = ViewBindings.findChildViewById(rootView, id);
      if (_rightNameText == null) {
        break missingId;
      }

      id = R.id.hb;
      TextView _rightLevelText = ViewBindings.findChildViewById(rootView, id);
      if (_rightLevelText == null) {
        break missingId;
      }

      id = R.id.rb;
      ScrollView _scrollView = ViewBindings.findChildViewById(rootView, id);
      if (_scrollView == null) {
        break missingId;
      }

      // Within the case group the detail layout fc is checked before the summary gc, the reverse
      // of the left and right groups, where the summary comes first.
      id = R.id.fc;
      LinearLayout _caseDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (_caseDetailLayout == null) {
        break missingId;
      }

      id = R.id.gc;
      LinearLayout _caseSummaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (_caseSummaryLayout == null) {
        break missingId;
      }

      id = R.id.hc;
      DialogBatteryView _caseBatteryView = ViewBindings.findChildViewById(rootView, id);
      if (_caseBatteryView == null) {
        break missingId;
      }

      id = R.id.ic;
      TextView _caseNameText = ViewBindings.findChildViewById(rootView, id);
      if (_caseNameText == null) {
        break missingId;
      }

      id = R.id.jc;
      TextView _caseLevelText = ViewBindings.findChildViewById(rootView, id);
      if (_caseLevelText == null) {
        break missingId;
      }

      // The footer views come last. A layout missing only the footer binds no fields and reports
      // Ec.
      id = R.id.Ec;
      LinearLayout _footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (_footerLayout == null) {
        break missingId;
      }

      id = R.id.Fc;
      TextView _footerText = ViewBindings.findChildViewById(rootView, id);
      if (_footerText == null) {
        break missingId;
      }

      id = R.id.Ed;
      TextView _footerValueText = ViewBindings.findChildViewById(rootView, id);
      if (_footerValueText == null) {
        break missingId;
      }

      // Reached only after all 21 lookups succeed. The root cast to RelativeLayout still throws
      // ClassCastException for any other root type.
      return new BatteryInfoDialogBinding((RelativeLayout) rootView, _caseDetailLayout,
          _caseBatteryView, _caseLevelText, _caseNameText, _caseSummaryLayout, _dividerView,
          _footerLayout, _footerText, _footerValueText, _leftBatteryView, _leftDetailLayout,
          _leftLevelText, _leftNameText, _leftSummaryLayout, _rightBatteryView, _rightDetailLayout,
          _rightLevelText, _rightNameText, _rightSummaryLayout, _scrollView, _titleText);
    }
    // getResourceName turns the stored id into its resource name, so the exception text identifies
    // which of the 21 views was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
