// Stand-in for com.next.easynavigation.view.EasyNavigationBar (no registry serves it), written
// from MainActivity's calls: a bottom tab bar over a ViewPager that pages the given fragments.
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Set up with the chain defaultSetting() ... build(). The pager fills the view; the line and the
 * tabs sit at the bottom on top of it. Views are made in code.
 */
public class EasyNavigationBar extends FrameLayout {

    public interface OnTabClickListener {
        /**
         * @return true when handled, else the bar selects the tab itself
         */
        boolean onTabSelectEvent(View view, int position);

        /**
         * Called for a click on the tab already selected.
         *
         * @return true when handled, else the bar selects the tab itself
         */
        boolean onTabReSelectEvent(View view, int position);
    }

    public interface OnTabLoadListener {
        void onTabLoadCompleteEvent();
    }

    private String[] titleItems;
    private int[] normalIconItems;
    private int[] selectIconItems;
    private List<Fragment> fragmentList;
    private FragmentManager fragmentManager;
    private int navigationBackground;
    private int lineColor;
    private int normalTextColor;
    private int selectTextColor;
    private int navigationHeight;
    private int iconSize;
    private boolean canScroll;
    private OnTabClickListener onTabClickListener;
    private OnTabLoadListener onTabLoadListener;

    /**
     * Height of the line above the tabs, in dp.
     */
    private static final int LINE_HEIGHT = 1;
    private ViewPager viewPager;
    private View lineView;
    private LinearLayout navigationLayout;
    private final List<ImageView> imageViewList = new ArrayList<>();
    private final List<TextView> textViewList = new ArrayList<>();

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultSetting();
    }

    public EasyNavigationBar defaultSetting() {
        titleItems = new String[0];
        normalIconItems = new int[0];
        selectIconItems = new int[0];
        fragmentList = new ArrayList<>();
        fragmentManager = null;
        navigationBackground = Color.WHITE;
        lineColor = Color.LTGRAY;
        normalTextColor = Color.GRAY;
        selectTextColor = Color.BLACK;
        navigationHeight = 60;
        iconSize = 24;
        canScroll = false;
        onTabClickListener = null;
        onTabLoadListener = null;
        return this;
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar navigationBackground(int color) {
        navigationBackground = color;
        return this;
    }

    public EasyNavigationBar lineColor(int color) {
        lineColor = color;
        return this;
    }

    public EasyNavigationBar normalTextColor(int color) {
        normalTextColor = color;
        return this;
    }

    public EasyNavigationBar selectTextColor(int color) {
        selectTextColor = color;
        return this;
    }

    /**
     * @param height in dp
     */
    public EasyNavigationBar navigationHeight(int height) {
        navigationHeight = height;
        return this;
    }

    /**
     * @param size in dp
     */
    public EasyNavigationBar iconSize(int size) {
        iconSize = size;
        return this;
    }

    /**
     * This bar shows no hint points, so the size is not used.
     */
    public EasyNavigationBar hintPointSize(int size) {
        return this;
    }

    /**
     * With false, swiping does not change the page: only the tabs do.
     */
    public EasyNavigationBar canScroll(boolean canScroll) {
        this.canScroll = canScroll;
        return this;
    }

    /**
     * Only mode 0, plain tabs without a centre button, is made.
     */
    public EasyNavigationBar mode(int mode) {
        return this;
    }

    public EasyNavigationBar setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
        return this;
    }

    public EasyNavigationBar setOnTabLoadListener(OnTabLoadListener listener) {
        onTabLoadListener = listener;
        return this;
    }

    /**
     * Makes one tab per title and the pager over the fragments, shows tab 0, then tells the load
     * listener.
     */
    @SuppressWarnings("deprecation")
    public void build() {
        removeAllViews();
        imageViewList.clear();
        textViewList.clear();

        viewPager = new ViewPager(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return canScroll && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return canScroll && super.onTouchEvent(ev);
            }
        };
        viewPager.setId(View.generateViewId());
        // Every page stays alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(Math.max(1, fragmentList.size()));
        final List<Fragment> pages = fragmentList;
        // The legacy behaviour hands setUserVisibleHint to the pages, which load on it.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager,
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        lineView = new View(getContext());
        lineView.setBackgroundColor(lineColor);
        bottom.addView(lineView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getLineHeight()));
        navigationLayout = new LinearLayout(getContext());
        navigationLayout.setOrientation(LinearLayout.HORIZONTAL);
        navigationLayout.setBackgroundColor(navigationBackground);
        bottom.addView(navigationLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getNavigationHeight()));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        for (int i = 0; i < titleItems.length; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int size = (int) dp(iconSize);
            tab.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(getContext());
            text.setText(titleItems[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setGravity(Gravity.CENTER);
            tab.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(v, position);
                }
            });
            navigationLayout.addView(tab, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            imageViewList.add(icon);
            textViewList.add(text);
        }

        selectTab(0, false);
        if (onTabLoadListener != null) {
            onTabLoadListener.onTabLoadCompleteEvent();
        }
    }

    private void onTabClick(View view, int position) {
        boolean handled = false;
        if (onTabClickListener != null) {
            handled = position == viewPager.getCurrentItem()
                    ? onTabClickListener.onTabReSelectEvent(view, position)
                    : onTabClickListener.onTabSelectEvent(view, position);
        }
        if (!handled) {
            selectTab(position, false);
        }
    }

    /**
     * Shows the page and marks the tab as selected. The click listener is not called.
     */
    public void selectTab(int position, boolean smooth) {
        viewPager.setCurrentItem(position, smooth);
        for (int i = 0; i < imageViewList.size(); i++) {
            int[] icons = i == position ? selectIconItems : normalIconItems;
            if (i < icons.length) {
                imageViewList.get(i).setImageResource(icons[i]);
            }
            textViewList.get(i).setTextColor(i == position ? selectTextColor : normalTextColor);
        }
    }

    /**
     * Tabs switch pages without the paging animation.
     */
    public boolean isSmoothScroll() {
        return false;
    }

    public View getLineView() {
        return lineView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ViewGroup getNavigationLayout() {
        return navigationLayout;
    }

    public List<TextView> getTextViewList() {
        return textViewList;
    }

    public List<ImageView> getImageViewList() {
        return imageViewList;
    }

    /**
     * @return the height of the tabs, in px
     */
    public float getNavigationHeight() {
        return dp(navigationHeight);
    }

    /**
     * @return the height of the line above the tabs, in px
     */
    public float getLineHeight() {
        return dp(LINE_HEIGHT);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
