/*
 * Wires MainActivity's layout into its fields: the constructor looks up the toolbar, title text,
 * back button and root layout by id, stores each in the activity, and routes back-button clicks to
 * onViewClick. unbind reverses this by nulling the fields and detaching the listener; a second
 * call throws because target is already cleared.
 */
package com.seltedex.center.module.main;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltedex.center.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept so unbind can remove the click listener from the back button.
   */
  private View view7f080021;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'mBackImageButton' and method 'onViewClick'");
    target.mBackImageButton = Utils.castView(view, R.id.back_btn, "field 'mBackImageButton'", ImageButton.class);
    view7f080021 = view;
    // The debouncing listener drops taps that arrive before the previous click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mRootLinearLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitleTextView = null;
    target.mBackImageButton = null;
    target.mRootLinearLayout = null;

    view7f080021.setOnClickListener(null);
    view7f080021 = null;
  }
}
