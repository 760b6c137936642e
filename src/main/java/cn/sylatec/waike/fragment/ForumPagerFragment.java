/*
 * Shows a tab strip over a ViewPager with three pages. The outer pages are article lists for two
 * fixed tags and the middle page is a topics fragment, with tab titles taken from string
 * resources.
 */
package cn.sylatec.waike.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylatec.waike.R;

public class ForumPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pager_sliding_tab_strip, container, false);
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.pager);
        // The child fragment manager keeps the pages nested in, and saved with, this fragment.
        viewPager.setAdapter(new ForumPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return root;
    }

    /**
     * getItem and getPageTitle cover positions 0 to 2 to match getCount; any other position gets
     * null.
     */
    public class ForumPagerAdapter extends FragmentPagerAdapter {

        public ForumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Lists by tag (true) and not as video (false).
                    return ArticleListFragment.newInstance(true, 32579, false);
                case 1:
                    return new TopicsFragment();
                case 2:
                    return ArticleListFragment.newInstance(true, 33219, false);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.forum_tab_1);
                case 1:
                    return getString(R.string.forum_tab_2);
                case 2:
                    return getString(R.string.guide_name);
            }
            return null;
        }
    }
}
