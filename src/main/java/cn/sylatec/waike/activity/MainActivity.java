/*
 * Hosts the home screen: a bottom tab bar that swaps four top-level fragments into one container,
 * and a navigation drawer. The drawer header shows the login state, and the drawer menu opens
 * secondary screens. Tab clicks reach onTabSelected, which reuses a fragment found by tag or
 * creates one, sets the tab title and replaces the container. The header is drawn by
 * updateUserInfo at setup, after logout and on each SSO event. Back closes an open drawer first,
 * and otherwise needs a second press within two seconds to finish.
 */
package cn.sylatec.waike.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.jsbridge.JsBridge;
import cn.sylatec.library.update.UpdateChecker;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.waike.GlideApp;
import cn.sylatec.waike.R;
import cn.sylatec.waike.fragment.ExpertListFragment;
import cn.sylatec.waike.fragment.ForumPagerFragment;
import cn.sylatec.waike.fragment.MagazineTabFragment;
import cn.sylatec.waike.fragment.VideoTabFragment;
import cn.sylatec.waike.util.ToastUtils;
import cn.sylatec.waike.widget.TabItem;
import cn.sylatec.waike.widget.TabView;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements TabView.OnTabClickListener {

    /**
     * Indexed by tab position 0 to 3 in the same order as tabTitles, the tab items in initViews
     * and the switch in findOrCreateFragment; adding a tab means extending all four together.
     */
    private static final String[] fragmentTags = new String[]{"tag_magazine_tab_fragment",
            "tag_forum_tab_fragment", "tag_expert_tab_fragment", "tag_video_tab_fragment",};

    private static final int[] tabTitles = new int[]{R.string.tab_magzine,
            R.string.tab_forum, R.string.tab_expert, R.string.tab_video};

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long lastBackTime = 0;

    private ImageView avatar;
    private ActionBarDrawerToggle drawerToggle;

    private TextView loginText;
    private TextView logoutText;
    private DrawerLayout drawerLayout;


    /**
     * A fragment already registered under the tab's tag, for example after a configuration change,
     * is returned instead of a new one. A position outside 0 to 3 throws on the tag lookup before
     * the switch is reached.
     */
    private Fragment findOrCreateFragment(int position) {
        String tag = fragmentTags[position];
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null)
            return fragment;

        switch (position) {
            case 0:
                fragment = new MagazineTabFragment();
                break;
            case 1:
                fragment = new ForumPagerFragment();
                break;
            case 2:
                fragment = new ExpertListFragment();
                break;
            case 3:
                fragment = new VideoTabFragment();
                break;
        }

        return fragment;
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registered as a drawer listener so the home indicator follows the drawer's open state;
        // syncState and onConfigurationChanged keep it in step later.
        drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        // Shows the home button that the toggle uses to open and close the drawer.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TabView tabView = (TabView) findViewById(R.id.tabView);
        tabView.setItems(new TabItem(R.drawable.footbar_icon1, R.drawable.footbar_icon01,
                        getString(R.string.tab_magzine)),
                new TabItem(R.drawable.footbar_icon2, R.drawable.footbar_icon02,
                        getString(R.string.tab_forum)),
                new TabItem(R.drawable.footbar_icon3, R.drawable.footbar_icon03,
                        getString(R.string.tab_expert)),
                new TabItem(R.drawable.footbar_icon4, R.drawable.footbar_icon04,
                        getString(R.string.tab_video)));
        tabView.setOnTabClickListener(this);
        tabView.setSelectTabItem(0);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        View navigationHeaderView = navigationView.getHeaderView(0);
        avatar = (ImageView) navigationHeaderView.findViewById(R.id.avatar);
        loginText = (TextView) navigationHeaderView.findViewById(R.id.setting_login);
        logoutText = (TextView) navigationHeaderView.findViewById(R.id.setting_logout);
        // Runs only after the avatar, login and logout views are found, since it writes to all
        // three.
        updateUserInfo();

        navigationHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login state is read at click time, so the header acts as logout when signed in
                // and as login otherwise; the drawer closes either way.
                if (SsoUtils.isLoggedIn(MainActivity.this)) {
                    showLogoutDialog();
                } else {
                    SSOLoginActivity.startLogin(MainActivity.this);
                }
                drawerLayout.closeDrawer(Gravity.START);
            }
        });


        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @SuppressWarnings("StatementWithEmptyBody")
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.setting_wechat:
                                startActivity(new Intent(MainActivity.this,
                                        WechatActivity.class));
                                break;
                            case R.id.setting_support:
                                startActivity(new Intent(MainActivity.this,
                                        SupportInfoActivity.class));
                            case R.id.setting_score:
                                // 评分
                                break;
                            case R.id.setting_introduction:
                                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                                break;
                        }

                        // The drawer is closed after any item, including items that start nothing.
                        drawerLayout.closeDrawer(Gravity.START);

                        // Returning false leaves the tapped item unhighlighted in the drawer.
                        return false;
                    }
                }
        );
    }

    /**
     * Reads the login state fresh on each call, so it also serves as the redraw after login,
     * logout and onSsoEvent.
     */
    private void updateUserInfo() {
        SsoAccount account = SsoAccount.getInstance(this);
        if (account.isLoggedIn()) {
            loginText.setText(account.getUsername());
            logoutText.setVisibility(View.VISIBLE);
            GlideApp.with(this).load(account.getAvatarBigUrl()).circleCrop().into(avatar);
        } else {
            loginText.setText("点击登录");
            logoutText.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.user_bg);
        }
    }


    @Override
    public void onTabSelected(int position) {
        // Tag and title are chosen by the same position, so a later click on this tab finds the
        // same fragment again by tag.
        String tag = fragmentTags[position];
        Fragment fragment = findOrCreateFragment(position);
        setTitle(tabTitles[position]);
        if (fragment != null) {
            // The container is replaced and the change is put on the back stack under the tab's
            // tag.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    @Override
    protected void onSsoEvent() {
        super.onSsoEvent();
        updateUserInfo();
    }


    public void showLogoutDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.prompt)
                .setMessage(getString(R.string.prompt_exit))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login is cleared first, so updateUserInfo reads the logged-out state and
                        // resets the header.
                        SsoAccount.getInstance(MainActivity.this).clearLogin();
                        updateUserInfo();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    @Override
    public void onBackPressed() {
        // An open drawer takes the back press without touching the exit timer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // Example: a press at 0 ms shows the toast and stores the time, and a second press at 1500
        // ms finishes. A press at 2500 ms is past the 2000 ms window, so the toast shows again and
        // the time is reset.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtils.showToast(this, R.string.click_again_to_exit);
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Forwarded so the toggle's indicator is rebuilt for the new configuration.
        drawerToggle.onConfigurationChanged(config);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_avtivity);
        // Views are set up before the update check and the other startup calls.
        initViews();
        UpdateChecker.checkForUpdate(this);

        // Analytics setup: normal scenario type, debug logging on, and automatic per-activity
        // duration tracking off.
        com.umeng.analytics.MobclickAgent.setScenarioType(this, com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        com.umeng.analytics.MobclickAgent.setDebugMode(true);
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
        JsBridge.initHybrid(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first, so the home button opens and closes the drawer
        // before any other menu handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.main_menu_search) {
            SearchAllActivity.start(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state once the drawer has been restored
        // after onCreate.
        drawerToggle.syncState();
    }
}
