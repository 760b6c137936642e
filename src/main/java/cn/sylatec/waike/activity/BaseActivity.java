/*
 * Base class for the app's screens. While an activity is started it is registered with the default
 * EventBus. A sticky LegacyIntHolder posted earlier is therefore delivered on registration, runs
 * the onSsoEvent hook, and is removed. The class also finishes on the toolbar home button and
 * reports pause and resume to MobclickAgent.
 */
package cn.sylatec.waike.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.sylatec.sso.v2.legacy.LegacyIntHolder;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Empty hook that subclasses override to react when a LegacyIntHolder arrives.
     */
    protected void onSsoEvent() {

    }

    @Subscribe(sticky = true)
    public void onEvent(LegacyIntHolder event) {
        if (event != null) {
            onSsoEvent();
            // Removing the sticky event stops it from being delivered again at the next
            // registration, for example on the next onStart.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
