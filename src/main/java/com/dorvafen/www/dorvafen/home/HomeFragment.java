/*
 * Builds the home screen: a TabLayout above a ViewPager of three child fragments, plus buttons
 * that open the search and publish screens. initView creates the fragments and titles in matching
 * order and hands them to OrdersAdapter. It then opens the pager on page 1, links the tabs to the
 * pager and replaces each tab's view with a custom layout. A selected tab's title is drawn
 * selected at size 20 and an unselected one at size 15, and selecting a tab also moves the pager.
 * The holder field is reused as scratch space by both the setup loop and the tab listener.
 */
package com.dorvafen.www.dorvafen.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.home.nearby.HomeNearbyFragment;
import com.dorvafen.www.dorvafen.home.recommend.HomeRecommendFragment;
import com.dorvafen.www.dorvafen.home.trend.HomeLikeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout tabHomeTitle;//标题栏

    private ViewPager vpHomePager;//页卡内容
    private ImageView search;

    /**
     * This list and list_title must stay in the same order. Index 0 is the 关注 page, index 1 is
     * the 推荐 page and index 2 the 附近 page.
     */
    private List<Fragment> fragments;//Tab页面列表
    private List<String> list_title;//Tab标题列表
    private FragmentPagerAdapter fAdapter;//viewpager适配器
    private TextView serchInput;
    HomeRecommendFragment homeRecommendFragment;
    HomeLikeFragment homeLikeFragment;
    private LinearLayout publish;
    private ViewHolder holder= null;//Tab中定义了单个item视图的类
    /**
     * Index of the page shown first: 1 is the 推荐 page, which is also the tab that initTabView
     * styles as selected.
     */
    int prePosition = 1;

    View homeView;


    @Override
    public int setLayout() {
        return R.layout.bar_home_fragment;
    }

    @Override
    public void initView() {
        search = getView().findViewById(R.id.search_icon);
        search.setOnClickListener(this);
        serchInput = getView().findViewById(R.id.search_edit);
        serchInput.setOnClickListener(this);
        publish = getView().findViewById(R.id.publish);
        publish.setOnClickListener(this);
        tabHomeTitle = (TabLayout) getView().findViewById(R.id.tab_home_title);
        vpHomePager = (ViewPager) getView().findViewById(R.id.vp_home_fragment_pager);
        //Tab页面列表（设置三个页面）存放的不是视图view诶
        homeRecommendFragment = new HomeRecommendFragment();
        homeLikeFragment = new HomeLikeFragment();
        fragments = new ArrayList<>();
        fragments.add(homeLikeFragment);
        fragments.add(homeRecommendFragment);
        fragments.add(new HomeNearbyFragment());

        // Tab标题列表
        list_title = new ArrayList<String>();
        list_title.add("关注");
        list_title.add("推荐");
        list_title.add("附近");

        tabHomeTitle.setTabMode(TabLayout.MODE_FIXED);
        //将Tab标题放置进单个Tab中
        tabHomeTitle.addTab(tabHomeTitle.newTab().setText(list_title.get(0)));
        tabHomeTitle.addTab(tabHomeTitle.newTab().setText(list_title.get(1)));

        // The child fragment manager is used because the pages live inside this fragment.
        fAdapter = new OrdersAdapter(getChildFragmentManager(),fragments,list_title);

        vpHomePager.setAdapter(fAdapter);
        // With three pages, a limit of 2 keeps every page alive while switching between them.
        vpHomePager.setOffscreenPageLimit(2);
        vpHomePager.setCurrentItem(prePosition);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so afterwards there
        // is one tab per entry in list_title. The custom tab views must be applied after this
        // call, not before.
        tabHomeTitle.setupWithViewPager(vpHomePager);
        //关注在前面 我设置成中间显示的了

        initTabView();//给tab自定义单个item视图的设置，不然会乱
        //备注：如果采用tabLayout默认文字，不用设置下面的代码，我由于跟随viewpage滚动情况去改，所以要自定义tab单个item视图
        // 我默认进来判断是 推荐 中间

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // The search field and the search icon both open SearchActivity.
        switch (view.getId()) {
            case R.id.publish :
                startActivity(new Intent(getContext(), PublicMyTrendActivity.class));
                break;
            case R.id.search_edit :
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.search_icon :
                startActivity(new Intent(getContext(),SearchActivity.class));
                break;
        }
    }

    /**
     * Serves pages straight from the given fragment list, while getCount uses the title list's
     * size. Both lists must therefore be the same length, or getItem would index past the fragment
     * list.
     */
    class OrdersAdapter extends FragmentPagerAdapter {
        private List<Fragment> listFragment;
        private List<String> listTitle;
        public OrdersAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> listTitle) {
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
            return listTitle.size();
        }

        //此方法用来显示tab上的名字
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title list; with three titles, position 4
            // would map to index 1.
            return listTitle.get(position% listTitle.size());
        }

    }

    /**
     * Gives each tab the tab_item layout and its title, marking tab 1 selected at size 20 to match
     * the starting page. It then installs a listener that restyles tabs as the selection changes.
     * It relies on the tabs that setupWithViewPager created, so it runs after that call.
     */
    private void initTabView() {
        holder = null;
        for( int i = 0; i< list_title.size(); i++ ) {
            TabLayout.Tab tabAt = tabHomeTitle.getTabAt(i);
            tabAt.setCustomView(R.layout.tab_item);

            holder = new ViewHolder(tabAt.getCustomView());
            holder.mTabItemTitle.setText(String.valueOf(list_title.get(i)));
            // Hard-coded to agree with prePosition; the two values have to stay equal for the
            // starting tab and page to match.
            if(i==1)
            {
                holder.mTabItemTitle.setSelected(true);
                holder.mTabItemTitle.setTextSize(20);
            }
        }

        tabHomeTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A fresh holder wraps the tab's custom view on every event, so whatever the field
                // held before is dropped.
                holder = new ViewHolder(tab.getCustomView());
                holder.mTabItemTitle.setSelected(true);//设置该Tab被选中
                holder.mTabItemTitle.setTextSize(20);
                // Moves the pager directly to the page matching the tab's index.
                vpHomePager.setCurrentItem(tab.getPosition());//将viewpage滚到对应TAB的位置
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                holder = new ViewHolder(tab.getCustomView());
                holder.mTabItemTitle.setSelected(false);//设置该Tab不被选中
                holder.mTabItemTitle.setTextSize(15);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Finds the title text view inside one tab's custom view.
     */
    class ViewHolder {
        TextView mTabItemTitle;

        ViewHolder(View view) {
            mTabItemTitle = (TextView) view.findViewById(R.id.tab_item_title);
        }
    }

}
