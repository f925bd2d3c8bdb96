/*
 * Sets up a two-tab screen: a FragmentPagerAdapter serves the two list fragments from a fixed
 * array, and setupWithViewPager names each tab from the matching entry in titles.
 */
package com.dorvafen.www.dorvafen.ucenter.okamiorders;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.TitleLayout;

/**
 * The companion's order records: orders to take and refund requests, each a tab over a ViewPager,
 * as OrdersActivity shows the buyer's orders.
 */
public class OrderRecordsActivity extends BaseActivity {
    /**
     * Both fragments are created with the activity and handed out by index; fragments[i] pairs
     * with titles[i], so the two arrays need the same order and length.
     */
    private final Fragment[] fragments = {new RecordListFragment(), new OrdersDrawbackFragment()};
    private final String[] titles = {"接单记录", "退款申请"};

    @Override
    public int intiLayout() {
        return R.layout.activity_orders;
    }

    @Override
    public void initView() {
        ((TitleLayout) findViewById(R.id.title_bar)).setTitle("订单记录");
        TabLayout tabs = findViewById(R.id.tab_orders_title);
        ViewPager pager = findViewById(R.id.vp_orders_fragment_pager);
        // Fixed mode shows both tabs at once, sharing the width.
        tabs.setTabMode(TabLayout.MODE_FIXED);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Runs after the adapter is set, because setupWithViewPager builds the tabs from the
        // adapter's page titles.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void initData() {

    }
}
