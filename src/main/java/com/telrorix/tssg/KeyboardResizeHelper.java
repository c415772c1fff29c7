/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window and
 * restores it when the keyboard goes away. install attaches a global-layout listener to the first
 * child of the content frame. On each layout pass, resizeContent compares the visible display
 * height with the root view height and sets the child's layout height. The first pass records the
 * full height that is restored later.
 */
package com.telrorix.tssg;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {

    private View contentView;
    private int lastVisibleHeight;
    private int fullHeight;
    private boolean firstLayout = true;
    private int statusBarHeight;
    private FrameLayout.LayoutParams layoutParams;

    private KeyboardResizeHelper(Activity activity) {
        // The platform status bar dimension is found by name; it is added back to the height on
        // KitKat and later.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                resizeContent();
            }
        });
        layoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    private void resizeContent() {
        int visibleHeight = computeVisibleHeight();
        // Only a changed visible height leads to requestLayout, so the layout pass that request
        // causes, which calls back here, stops at this check.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // More than a quarter of the root height hidden counts as keyboard shown; e.g. root
            // 2000 and visible 1200 give a difference of 800 > 500, so the height becomes 1200,
            // plus the status bar on KitKat and later.
            if (heightDifference > (rootViewHeight / 4)) {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                    layoutParams.height = rootViewHeight - heightDifference + statusBarHeight;
                }else {
                    // keyboard probably just became visible
                    layoutParams.height = rootViewHeight - heightDifference;
                }

            } else {
                // keyboard probably just became hidden
                layoutParams.height = fullHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void install(Activity activity) {
        // The instance stays reachable only through the listener registered in the constructor;
        // callers keep no reference.
        new KeyboardResizeHelper(activity);
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // The frame excludes areas covered by system windows such as the keyboard, so its height
        // shrinks when the keyboard opens.
        return rect.bottom - rect.top;
    }
}
