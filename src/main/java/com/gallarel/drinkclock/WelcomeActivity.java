/*
 * Shows three intro pages in a ViewPager, with a row of dots marking the current page, and the
 * first run stores the install time. Swipes reach updatePointState through PageChangeListener, and
 * dot taps reach it through onClick; both share currentPage, whose dot is the only enabled one.
 * The enter button opens DrinkGuideActivity and closes this screen.
 */
package com.gallarel.drinkclock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.adapter.WelViewPagerAdapter;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用引导界面
 */
@Deprecated
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 引导页面
     */
    private static final int[] PAGE_LAYOUTS = {
            R.layout.wel_view1, R.layout.wel_view2,
            R.layout.wel_view3
    };

    private ViewPager viewPager;
    private WelViewPagerAdapter adapter;
    /**
     * One inflated view per PAGE_LAYOUTS entry, in order; the adapter receives this same list.
     */
    private List<View> pageViews;

    /**
     * 页面指示的圆点
     */
    private ImageView[] pointViews;

    /**
     * 当前页
     */
    private int currentPage;

    /**
     * 进入应用按钮
     */
    private Button enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // 记录首次安装时间，并作为标记位
        long firstInstallTime = PrefsManager.getInstance().getLong("first_install_time_millis", 0);
        // Zero is the default for a missing key, so only the first run stores the current time,
        // and later runs keep it.
        if (firstInstallTime == 0) {
            PrefsManager.getInstance().putLong("first_install_time_millis", System.currentTimeMillis());
        }
        //-------------------------Statistics-BEGIN-----------------------
        bbase.usage().record("/APP/WELCOME_SHOW", UserPropertyHelper.getUserPropertyName());
        //--------------------------Statistics-END------------------------
        // 初始化页面
        pageViews = new ArrayList<>();
        // 进入应用的按钮
        enterButton = findViewById(R.id.wel_btn);
        // The tag "enter" lets onClick tell this button from the dots, whose tags are Integer
        // indices.
        enterButton.setTag("enter");
        enterButton.setOnClickListener(this);

        for (int i = 0; i < PAGE_LAYOUTS.length; i ++) {
            View view = LayoutInflater.from(this).inflate(PAGE_LAYOUTS[i], null);
            pageViews.add(view);
        }

        viewPager = findViewById(R.id.wel_vp);

        adapter = new WelViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // Must run after setContentView, since it reads the dot views from wel_point_layout.
        initPointIndicator();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Assumes wel_point_layout has at least PAGE_LAYOUTS.length ImageView children in page order,
     * with child i as dot i. All dots start disabled, then dot 0 is enabled as the current page.
     */
    private void initPointIndicator(){
        // 初始化页面指示圆点
        LinearLayout pointLayout = findViewById(R.id.wel_point_layout);
        pointViews = new ImageView[PAGE_LAYOUTS.length];
        ImageView view ;
        for(int i = 0; i < PAGE_LAYOUTS.length;i++){
            view = (ImageView) pointLayout.getChildAt(i);
            pointViews[i] = view;
            pointViews[i].setEnabled(false);
            pointViews[i].setOnClickListener(this);
            pointViews[i].setTag(i);
        }

        currentPage = 0;
        pointViews[currentPage].setEnabled(true);
    }

    private void gotoPage(int position){
        // Out-of-range positions are ignored and the page stays where it is.
        if(position >= 0 && position < PAGE_LAYOUTS.length) {
            viewPager.setCurrentItem(position);
        }
    }

    private void updatePointState(int position){
        if(position >= 0 && position <= PAGE_LAYOUTS.length) {
            // Enables the new dot before disabling the old one, then records it. Selecting the
            // current page again changes nothing.
            if(currentPage != position) {
                pointViews[position].setEnabled(true);
                pointViews[currentPage].setEnabled(false);
                currentPage = position;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // An Integer tag never equals the string, so dot clicks fall to the else branch.
        if(v.getTag().equals("enter")) {
            enterApp();
            //-------------------------Statistics-BEGIN-----------------------
            bbase.usage().record("/APP/WELCOME_BTN_CLICK", UserPropertyHelper.getUserPropertyName());
            //--------------------------Statistics-END------------------------
        } else {
            // Dot tags hold their index from initPointIndicator. If the pager has already reported
            // the selection, updatePointState finds currentPage equal to position and does
            // nothing.
            int position = (Integer) v.getTag();
            gotoPage(position);
            updatePointState(position);
        }
    }

    private void enterApp(){
        Intent intent = new Intent(this, DrinkGuideActivity.class);
        startActivity(intent);
        // finish removes this screen, so backing out of the guide does not return here.
        finish();
    }

    /**
     * Only page selection is handled; it keeps the dots in step when the user swipes.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePointState(position);
        }
    }
}
