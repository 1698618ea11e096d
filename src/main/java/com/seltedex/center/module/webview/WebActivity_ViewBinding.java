/*
 * Wires WebActivity's toolbar, title text and back button into its fields and sends back-button
 * clicks to onViewClick through a debouncing listener. unbind nulls those fields and removes the
 * listener; calling it twice throws, since target is cleared on the first call.
 */
package com.seltedex.center.module.webview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltedex.center.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  /**
   * Holds the back button only so unbind can clear its listener.
   */
  private View view7f080021;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    // Searches from the decor view, so the activity must have set its content first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mTitleTextView'", TextView.class);
    // Found untyped first so that one view can both be cast into the field and receive the click
    // listener.
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'mBackImageButton' and method 'onViewClick'");
    target.mBackImageButton = Utils.castView(view, R.id.back_btn, "field 'mBackImageButton'", ImageButton.class);
    view7f080021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitleTextView = null;
    target.mBackImageButton = null;

    view7f080021.setOnClickListener(null);
    view7f080021 = null;
  }
}
