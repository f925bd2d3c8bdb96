/*
 * Order center screen with two swipeable tabs: purchased orders (AllOrdersFragment) and refunds
 * and complaints (OrdersBackFragment). onCreate calls initControls(0), which builds parallel lists
 * of fragments and titles, wraps them in OrdersAdapter, shows page 0, and links the TabLayout to
 * the ViewPager. initView only sets the title bar text, and initData does nothing.
 */
package com.dorvafen.www.dorvafen.ucenter.orders;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends BaseActivity {
    private TabLayout tabOrdersFragmentTitle;
    private ViewPager vpOrdersFragmentPager;
    private FragmentPagerAdapter fAdapter;
    private AllOrdersFragment orderDoneFragment;
    private OrdersBackFragment ordersBackFragment;

    /**
     * Parallel with list_title: the fragment at index i is the page whose tab label is list_title
     * at index i.
     */
    private List<Fragment> list_fragment;
    private List<String> list_title;
    private TitleLayout titleLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initControls finds views by id, so the content view must already be set when it runs.
        initControls(0);
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_bar);
        titleLayout.setTitle("订单中心");
    }

    @Override
    public void initData() {

    }
    /**
     * 初始化组件
     *
     * @param i 默认显示的选项卡
     */
    private void initControls(int i) {
        //获取视图控件
        tabOrdersFragmentTitle = findViewById(R.id.tab_orders_title);
        vpOrdersFragmentPager = findViewById(R.id.vp_orders_fragment_pager);
        //初始化各fragment
        orderDoneFragment = new AllOrdersFragment();
        ordersBackFragment = new OrdersBackFragment();

        //将fragment装进列表中
        list_fragment = new ArrayList<Fragment>();
        // Insertion order fixes page order, so index 0, the one initControls(0) selects, is the
        // purchased-orders page.
        list_fragment.add(orderDoneFragment);
        list_fragment.add(ordersBackFragment);

        //将名称加载tab字段中
        list_title = new ArrayList<String>();
        list_title.add("已购订单");
        list_title.add("退款投诉");

        // MODE_FIXED spreads the two tabs evenly across the width instead of scrolling.
        tabOrdersFragmentTitle.setTabMode(TabLayout.MODE_FIXED);
        tabOrdersFragmentTitle.addTab(tabOrdersFragmentTitle.newTab().setText(list_title.get(0)));
        tabOrdersFragmentTitle.addTab(tabOrdersFragmentTitle.newTab().setText(list_title.get(1)));
        //创建ViewPager适配器
        fAdapter = new OrdersAdapter(getSupportFragmentManager(),list_fragment,list_title);
        //给ViewPager设置适配器
        vpOrdersFragmentPager.setAdapter(fAdapter);
        //默认显示第几页
        vpOrdersFragmentPager.setCurrentItem(i);
        //将TabLayout和ViewPager关联起来
        tabOrdersFragmentTitle.setupWithViewPager(vpOrdersFragmentPager);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_orders;
    }

    /**
     * viewpager的适配器
     */
    class OrdersAdapter extends FragmentPagerAdapter{
        private List<Fragment> listFragment;
        private List<String> listTitle;
        public OrdersAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> listTitle) {
            super(fm);
            this.listFragment = listFragment;
            this.listTitle = listTitle;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already in
            // the FragmentManager, so restored fragments take precedence over list entries.
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, so listFragment needs an entry at every title
            // index; with two of each, that holds.
            return listTitle.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the list; for example, position 1 of 2 titles
            // gives 1. setupWithViewPager uses these strings as tab labels.
            return  listTitle.get(position%listTitle.size());
        }

    }
}
