package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the module-check tool, shown in its container over the game.
 */
public abstract class ActivityPanel {

    public abstract View createView(Activity activity);

    /**
     * Takes the page off the screen; createView can show it again.
     */
    public void closeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
