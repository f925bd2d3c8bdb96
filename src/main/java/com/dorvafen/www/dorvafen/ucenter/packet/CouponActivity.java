/*
 * Hosts two coupon lists in a swipeable pager with a fixed tab strip. Index 0 is
 * CouponWorkableFragment, titled 可使用, and index 1 is CouponUsedFragment, titled 已使用. initView
 * builds a fragment list and a title list in the same order and gives both to CouponAdapter, which
 * serves pages by position. Linking the tab strip to the pager keeps the selected tab and the
 * visible page in step.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity {
    View couponView;
    private TabLayout tabCouponFragmentTitle;//引入头布局
    private ViewPager vpCouponFragmentPager;
    /**
     * Kept in step with list_fragment: title i labels fragment i.
     */
    private List<String> list_title;
    private List<Fragment> list_fragment;
    private FragmentPagerAdapter fAdapter;

    private CouponWorkableFragment couponWorkableFragment;
    private CouponUsedFragment couponUsedFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.packet_coupon_frgment;
    }

    public void initView() {
        tabCouponFragmentTitle = findViewById(R.id.tab_coupon_title);
        vpCouponFragmentPager = findViewById(R.id.vp_coupon_fragment_pager);
        //创建fragment
        couponWorkableFragment= new CouponWorkableFragment();
        couponUsedFragment = new CouponUsedFragment();
        //将fragment装进列表中
        list_fragment = new ArrayList<>();
        list_fragment.add(couponWorkableFragment);
        list_fragment.add(couponUsedFragment);

        //将名称加载TabLayout的标签中
        list_title = new ArrayList<>();
        list_title.add("可使用");
        list_title.add("已使用");

        //设置TabLayout的模式
        tabCouponFragmentTitle.setTabMode(TabLayout.MODE_FIXED);
        tabCouponFragmentTitle.addTab(tabCouponFragmentTitle.newTab().setText(list_title.get(0)));
        tabCouponFragmentTitle.addTab(tabCouponFragmentTitle.newTab().setText(list_title.get(1)));
        // The adapter keeps references to both lists rather than copies, so later changes to them
        // reach the pager.
        fAdapter = new CouponAdapter(getSupportFragmentManager(),list_fragment,list_title);
        //viewpager加载Adapter
        vpCouponFragmentPager.setAdapter(fAdapter);
        // Opens on page 0, the workable-coupons fragment.
        vpCouponFragmentPager.setCurrentItem(0);
        //Tablayout和ViewPager进行关联
        tabCouponFragmentTitle.setupWithViewPager(vpCouponFragmentPager);
    }

    public void initData() {

    }
    /**
     * Serves pages from the two lists it is handed. Page count comes from the titles, and each
     * page's fragment and label come from the same index.
     */
    class CouponAdapter extends FragmentPagerAdapter{
        private List<Fragment> listFragment;
        private List<String> listTitle;
        public CouponAdapter(FragmentManager fm, List<Fragment> listFragment,List<String> listTitle) {
            super(fm);
            this.listFragment = listFragment;
            this.listTitle = listTitle;
        }

        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            // getItem uses these same positions in the fragment list, so the two lists must stay
            // the same length.
            return listTitle.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the list; with two titles, position 3 would map to
            // 1. The pager only asks for positions below getCount, so in practice this returns
            // title 0 or 1 directly.
            return listTitle.get(position % listTitle.size());
        }
    }
}
