/*
 * Hosts a configuration screen as two tabs, preferences first and styles second, and each tab runs
 * its own child activity that receives the widget id from the launching intent. onCreate builds
 * the tab host, adds both tabs through setupTab and attaches a tab-change listener. Only then does
 * it create the gesture detector, which reads the host when constructed. Every touch passes
 * through dispatchTouchEvent to that detector first, so horizontal flings switch tabs, and a
 * rightward fling on the first tab leaves like Back with a slide animation.
 */
package andro.chal.easyclockwidgetlite.config;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.list.DigitalClockStyleList;
import andro.chal.easyclockwidgetlite.utils.AnimatedTabHostListener;

import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class DigitalClockConfigActivity extends TabActivity
{
    public static String    TAB_TAG_KEY         = "TAB_TAG";
    public static String    STYLES_TAB_TAG      = "TabStylesList";
    public static String    PREFERENCE_TAB_TAG  = "TabPreference";

    TabHost                 mTabHost;
    private  GestureDetector mGestureDetector;

    private void setupTabHost()
    {
        mTabHost = (TabHost)findViewById(android.R.id.tabhost); // The
                                                                // activity
                                                                // TabHost
        mTabHost.setup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent l_Intent = this.getIntent();
        // Falls back to INVALID_APPWIDGET_ID when the caller gives no id; the value is forwarded
        // unchanged to both tabs.
        int l_iWidgetId = l_Intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clock_config_tab_activity);

        // Must run after setContentView, since it looks up the tab host in the inflated layout,
        // and setup() is needed on a host found this way before tabs can be added.
        setupTabHost();

        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        setupTab(new TextView(this), this.getString(R.string.DigitalClock_Config_TabIndicator_Preferences), DigitalClockPreferenceActivity.class, l_iWidgetId);
        setupTab(new TextView(this), this.getString(R.string.DigitalClock_Config_TabIndicator_Styles), DigitalClockStyleList.class, l_iWidgetId);

        mTabHost.setOnTabChangedListener(new AnimatedTabHostListener(mTabHost, 500));

        // Created last because the detector's constructor reads the tab host's content view, which
        // must already exist.
        mGestureDetector = new GestureDetector(this, new MyGestureDetector());
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the detector before any child view; only an event the detector reports as
        // consumed is kept from normal dispatch.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        
        private int  maxTabs;
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        
        public  MyGestureDetector()
        {
            maxTabs = DigitalClockConfigActivity.this.mTabHost.getTabContentView().getChildCount();
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // A fling whose vertical travel exceeds 250 pixels is ignored, whatever its horizontal
            // movement.
            if(Math.abs(event1.getY()- event2.getY()) > SWIPE_MAX_OFF_PATH) return false;
            // right to left swipe
            if(event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // For example, a fling from x 400 to x 200 covers 200, which is above 120, so with
                // enough horizontal speed it advances one tab.
                int newTab = mTabHost.getCurrentTab() + 1;
                mTabHost.setCurrentTab(newTab);
            }  else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // A left-to-right fling on the first tab acts as Back instead of moving to a lower
                // tab.
                if(mTabHost.getCurrentTab() == 0)
                    DigitalClockConfigActivity.this.onBackPressed();
                else {
                    int newTab = mTabHost.getCurrentTab() - 1;
                    mTabHost.setCurrentTab(newTab);
                }
            }
            // Returns the base listener's result whether or not a tab changed.
            return super.onFling(event1, event2, velocityX, velocityY);
        }
    }

    /**
     * The tag string serves both as the tab's tag and as its indicator text.
     */
    private void setupTab(final View view, final String tag, Class _ActivityClass, int _iWidgetId)
    {
        View tabview = createTabView(mTabHost.getContext(), tag);
        final Intent l_Intent = new Intent(this, _ActivityClass);
        l_Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _iWidgetId);

        l_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The tab shows the custom view from createTabView and runs the child activity built above
        // as its content.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(l_Intent);
        mTabHost.addTab(tabSpec);
    }

    private static View createTabView(final Context context, final String text)
    {
        // Inflated without a parent, so the returned view carries no layout params until the tab
        // widget adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.clock_config_tab_item, null);
        TextView tv = (TextView)view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied right after the finish done by super.onBackPressed, so the exit uses these slide
        // animations instead of the default transition.
        overridePendingTransition(R.anim.to_left_slide_main_in, R.anim.to_left_slide_next_out);
    }
}
