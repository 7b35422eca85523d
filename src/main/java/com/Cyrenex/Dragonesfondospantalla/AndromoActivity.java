/*
 * Shared screen base. Subclasses supply the layout, the toolbar choice and the parent class names
 * through abstract hooks, and the base wires these into the support action bar and the Up button.
 * ParentNavigation turns the parent names into a class. The Up press uses that lookup, and a
 * subclass may use it too when it answers isParentReachable.
 */
package com.Cyrenex.Dragonesfondospantalla;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate lays out the subclass's view, makes the layout's toolbar
 * the action bar and shows the Up arrow when a parent screen is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup below, because findViewById searches
        // the content view. Without it, the layout's toolbar would never be found.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            // A layout without a toolbar view is tolerated, and the theme's own action bar, if it
            // has one, is used instead.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // This is null when neither the toolbar nor the theme supplies an action bar, and then no
        // Up arrow can be shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow's item id. When no parent class loads, the press falls
        // through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            Class parent = ParentNavigation.getParentClass(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                // CLEAR_TOP brings back a parent already in the task and clears the screens above
                // it, instead of stacking a second copy on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.start(this, intent);
                // Finishing keeps this screen off the back stack, so Back from the parent doesn't
                // return here.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the parent screen among the classes that getParentClassNamesArray names: the first
     * one, other than the activity itself, that can be loaded.
     */
    public static class ParentNavigation {

        /**
         * Reachable means some parent class could be loaded. The navigation argument doesn't
         * change the answer.
         */
        public boolean isReachable(AndromoActivity activity, String navigation) {
            return getParentClass(activity) != null;
        }

        /**
         * Walks the names in order and returns the first one that differs from the activity's own
         * class name and loads. Names that fail to load are skipped. The result is null for a null
         * or empty array, or when every name is the activity itself or unknown. Example: for names
         * {A, B} seen from activity A, it skips A and returns class B.
         */
        static Class getParentClass(AndromoActivity activity) {
            String[] names = activity.getParentClassNamesArray();
            if (names != null) {
                for (String name : names) {
                    if (!name.equals(activity.getClass().getName())) {
                        try {
                            return Class.forName(name);
                        } catch (ClassNotFoundException e) {
                        }
                    }
                }
            }
            return null;
        }
    }
}
