/*
 * Decides at launch between going straight to MainActivity and showing a four-page welcome slider.
 * The slider is skipped only when READ_PHONE_STATE and READ_CONTACTS are both granted and either
 * the system is older than Android M or PrefManager reports a later launch. In the slider,
 * SliderAdapter inflates one layout per page, and pageChangeListener redraws the dots and button
 * labels on each page change. The skip and next buttons both end in launchHomeScreen, which clears
 * the first-launch flag before starting MainActivity and finishing.
 */
package ovh.oft.sim;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SliderAdapter adapter;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] layouts;
    private Button nextButton;
    private Button skipButton;
    private PrefManager prefManager;

    /**
     *  Adds bottom dots indicator
     */
    private void addBottomDots(int currentPage) {
        FirebaseCrash.log("WA addBottomDots");
        // One dot per slide, rebuilt from scratch on each call after the old dots are removed.
        dotViews = new TextView[layouts.length];

        // Both colour arrays are indexed by page, not by dot, so they need at least as many
        // entries as layouts. Example: on page 2, all four dots get inactiveColors[2], and dot 2
        // then gets activeColors[2].
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(inactiveColors[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }

        // The guard skips the highlight when there are no slides.
        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(activeColors[currentPage]);
    }

    private int getTargetPage(int amount) {
        return viewPager.getCurrentItem() + amount;
    }

    /**
     * Redirects to MainActivity
     */
    private void launchHomeScreen() {
        FirebaseCrash.log("WA launchHomeScreen");
        // Clearing the flag lets later launches with both permissions granted skip the slider;
        // finish keeps back navigation from returning here.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Makes the status bar transparent
     */
    private void makeStatusBarTransparent() {
        // setStatusBarColor exists only from Lollipop on, and the flag is needed for the window to
        // draw the status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Check if a permission is granted or not
     */
    public boolean hasPermission(Context context, String permission) {
        FirebaseCrash.log("WA hasPermission");
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called on each page change; the last page swaps the next label for the got-it text and hides
     * skip. Example: with four slides, position 3 is the last.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            if (position == layouts.length - 1) {
                nextButton.setText(getString(R.string.slider_launch_got_it));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.slider_launch_next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseCrash.log("WA onCreate");
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);

        boolean hasPermissions = true;
        // The second permission is checked only when the first is granted; either one missing
        // keeps the slider.
        if(!hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            hasPermissions = false;
        } else if(!hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            hasPermissions = false;
        }

        // Example: on Android M or later with both permissions granted, the slider still shows
        // while the first-launch flag is true; on older Android with both granted, it goes
        // straight through.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !prefManager.isFirstTimeLaunch()) && hasPermissions) {
            FirebaseCrash.log("WA noSlider");
            // launchHomeScreen already finishes the activity; nothing of the slider is built.
            launchHomeScreen();
            return;
        }

        FirebaseCrash.log("WA Slider");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the layout extend under the status bar, which
            // makeStatusBarTransparent then makes see-through.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4};

        // The first page's dots are drawn here, because the page-change listener is not called for
        // the page shown initially.
        addBottomDots(0);

        makeStatusBarTransparent();

        adapter = new SliderAdapter();
        viewPager.setAdapter(adapter);
        viewPager.a(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on page 3 of four, nextPage is 4, which is not below layouts.length, so
                // the home screen opens instead.
                int nextPage = getTargetPage(1);
                if (nextPage < layouts.length) {
                    viewPager.setCurrentItem(nextPage);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    /**
     * Each page's key is its inflated view itself, so isViewFromObject compares identity and
     * destroyItem removes that same view.
     */
    public class SliderAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public SliderAdapter() {
            FirebaseCrash.log("WA MyViewPagerAdapter");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
