/*
 * Shows the tag types of one wallpaper kind as a row of tabs over a ViewPager, with one
 * WallpaperListFragment page per type. The kind arrives serialized in the arguments and is
 * unpacked in onCreate. onCreateView then calls initData, which builds the pages, gives each tab a
 * custom title view and highlights the first tab. A tab listener recolors the titles when the
 * selection changes and records the selected index that getPosition returns.
 */
package com.jaltano.wallpaper.home.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class WallpaperTagFragment extends Fragment {
    private View root;
    private InitConfigInfo.Kinds imgKind;
    private String pageType;
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    private List<InitConfigInfo.Kinds.TypesBean> types;
    /**
     * Index of the selected tab; it starts at 0 to match the first tab highlighted in initData and
     * changes only when a tab is selected.
     */
    private int position = 0;

    private MyImagePagerAdapter adapter;

    public int getPosition() {
        return position;
    }

    public static WallpaperTagFragment newInstance(String pageType, InitConfigInfo.Kinds imgKind) {
        Bundle bundle = new Bundle();
        bundle.putString("pageType", pageType);
        bundle.putSerializable("type", imgKind);

        WallpaperTagFragment fragment = new WallpaperTagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgKind = (InitConfigInfo.Kinds) getArguments().getSerializable("type");
        pageType = getArguments().getString("pageType");
        types = imgKind.getTypes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_wallpaper_tag, null);
        mTablayout = root.findViewById(R.id.bn_wallpaper_tag_tab_layout);
        mViewPager = root.findViewById(R.id.bn_wallpaper_tag_viewpager);

        initData();
        return root;
    }

    public void initData() {
        // With this behavior only the page on screen is resumed; the other pages are held at the
        // started state.
        adapter = new MyImagePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < types.size(); i++) {
            // Each page gets the type's id as its tag type and the kind's id, turned into a
            // string, as its kindId.
            adapter.addFragment(WallpaperListFragment.newInstance(pageType, types.get(i).getId(), "" + imgKind.getId()), types.get(i).getName());
        }

        mViewPager.setAdapter(adapter);
        mTablayout.setupWithViewPager(mViewPager);

        // Tabs follow the pages, which were added one per type in order, so tab i takes its title
        // from types.get(i).
        for (int i = 0; i < mTablayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            if (tab != null) tab.setCustomView(getTabView(types.get(i).getName()));
        }
        // Expects at least one type, since tab 0 must exist for its custom view to be read.
        updateTabText(mTablayout.getTabAt(0), true);

        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = tab.getPosition();
                updateTabText(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabText(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private View getTabView(String title) {
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.bn_tag_item, null);
        ((TextView) (tabView.findViewById(R.id.tv_top_item))).setText(title);
        return tabView;
    }

    private void updateTabText(TabLayout.Tab tab, boolean isSelector) {
        View view = tab.getCustomView();
        TextView textView = view.findViewById(R.id.tv_top_item);
        if (isSelector) {
            // Selected titles turn white and unselected ones gray; tabs other than the first keep
            // the color from bn_tag_item until they are first unselected.
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            textView.setTextColor(Color.parseColor("#737373"));
        }
        // The title comes from the tab's own text, which setupWithViewPager fills from the pager's
        // page titles.
        textView.setText(tab.getText());
    }
}
