/*
 * Wraps every subclass layout in a shared layout that contains a toolbar. onCreate installs the
 * base layout through the superclass and sets up the toolbar. The overridden setContentView
 * methods then add the subclass view into root_layout at full size, so subclasses must call
 * super.onCreate before setting their own content. The home action finishes the activity.
 */
package cn.sylatec.sso.v2.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.sylatec.library.base.R;

/**
 * To wrap the origin setContentView method from AppCompatActivity,It will embed the view
 * which passed by developer into R.layout.sso_activity_toolbar_base,which include a toolbar.
 */

public class ToolbarBaseActivity extends AppCompatActivity {


    /**
     * Installs the toolbar as the support action bar with its title hidden. It does nothing when
     * the current layout has no toolbar view.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (null != toolbar) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass is called directly because this class's own setContentView looks for
        // root_layout, which does not exist until this layout is set.
        super.setContentView(R.layout.sso_activity_toolbar_base);
        initToolbar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = View.inflate(this, layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        LinearLayout mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        if (null != mRootLayout) {
            mRootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Without root_layout the view is dropped and the toolbar is not set up again.
            return;
        }

        initToolbar();

    }
}
