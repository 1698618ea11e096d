/*
 * Animator listener for a tab switch. When the animation starts, it shows the incoming content
 * view fully transparent. When it ends, it records the new selected position and clears the
 * switcher's running animator. It then hides the outgoing title and restores the content view's
 * offset and opacity.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

/**
 * 文本切换动画监听器
 */
public final class TabFadeListener extends AnimatorListenerAdapter {
    public final TabSwitcher tab;
    public final int tabPosition;
    public final TextView titleView;
    public final int mode;
    public final TextView contentView;

    public TabFadeListener(TabSwitcher tab, int tabPosition, TextView titleView, int mode, TextView contentView) {
        this.tab = tab;
        this.tabPosition = tabPosition;
        this.titleView = titleView;
        this.mode = mode;
        this.contentView = contentView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        tab.selectedPosition = tabPosition;
        tab.currentAnimator = null;

        View leftView = titleView;
        if (leftView != null) {
            leftView.setVisibility(View.INVISIBLE);
            // In mode 1 the switcher's selected title text is also cleared, but only when an
            // outgoing title view was supplied.
            if (mode == 1) {
                TextView selectedTitle = tab.selectedTitle;
                if (selectedTitle != null) {
                    selectedTitle.setText(null);
                }
            }
        }

        View contentView = this.contentView;
        if (contentView != null) {
            // Undoes any vertical offset left by the animation and makes the content fully opaque,
            // its resting state.
            contentView.setTranslationY(0);
            contentView.setAlpha(1.0f);
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        View contentView = this.contentView;
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setAlpha(0);
        }
    }
}
