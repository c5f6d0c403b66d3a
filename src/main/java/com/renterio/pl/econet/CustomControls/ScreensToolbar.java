package com.renterio.pl.econet.CustomControls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renterio.pl.econet.EconetTextView;
import com.renterio.pl.econet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScreensToolbar extends HorizontalScrollView implements ViewPager.OnPageChangeListener{

    private LinearLayout tabsContainer;
    private List<CharSequence> tabsTitles;
    private HashMap<Integer,Integer> tabsIcons;
    private HashMap<Integer,Integer> tabsTintIcons;
    private int currentSelectedIndex = -1;
    private List<LinearLayout> tabs;
    private ViewPager viewPager = null;
    private ScreensPagerAdapter adapter = null;
    private int screenWidth;
    private int imgSize;
    // style props
    private int tabBackgroundResource;
    private int imageTint;
    private float tabPadding;
    private float fontSize;
    private @ColorInt int textColor;
    private LinearLayout.LayoutParams wrapContentTab;


    public ScreensToolbar(Context context) {
        super(context);
    }

    public ScreensToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // custom style props
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.ScreensToolbar,0,0);
        try {
            // Get the xml attribute values
            this.tabBackgroundResource = a.getResourceId(R.styleable.ScreensToolbar_stTabBackground,android.R.color.transparent);

            // default image tint
            this.imageTint = getResources().getColor(R.color.unselected_tab_icon_background);
            this.tabPadding = a.getDimension(R.styleable.ScreensToolbar_stTabPadding, 0);
            // The font size defaults to the toolbarTextSize dimension when the attribute is not
            // set.
            this.fontSize = a.getDimension(R.styleable.ScreensToolbar_stTabTextSize,getResources().getDimension(R.dimen.toolbarTextSize));

            // "newBrand" never contains "Kestrel", so this always picks white text.
            this.textColor = getResources().getColor("newBrand".contains("Kestrel")?android.R.color.black:android.R.color.white);
        } catch(Exception e) {
        } finally {
           a.recycle();
        } // end attributes

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Create width tab LayoutParams object and save it to use it again and again in system-
        // instead of change it so many times!
        wrapContentTab = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of zero means tabs size to their content instead of sharing leftover width.
        wrapContentTab.weight = 0.0f;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager's adapter must be a ScreensPagerAdapter, or this cast throws.
        this.adapter = (ScreensPagerAdapter) viewPager.getAdapter();
        // create tabs by viewPager content
        setTabContentFromViewPager();
        // The first selection is applied before the listener is registered and passes true, so it
        // does not call setCurrentItem back on the pager.
        this.setSelection(this.viewPager.getCurrentItem(),true);
        this.viewPager.addOnPageChangeListener(this);
        // Keeps up to seven pages on each side of the current one alive, so switching tabs does
        // not recreate them.
        this.viewPager.setOffscreenPageLimit(7);
    }

    private void setTabContentFromViewPager() {
        tabsTitles = new ArrayList<>();
        tabsIcons = new HashMap<>();
        tabsTintIcons = new HashMap<>();
        Context context = getContext();
        Resources resources = context.getResources();

        for (int i = 0;i < this.adapter.getCount();i++) {
            CharSequence title = this.adapter.getPageTitle(i);
            String iconStr = this.adapter.getPageTitleIconName(i);
            tabsTitles.add(title);
            if (iconStr != null) {
                // With the same constant test, regular icons always use the "_dark" suffix and
                // selected icons the "_white" suffix.
                int imageResource = resources.getIdentifier(iconStr+ ("newBrand".contains("Kestrel")?"_white":"_dark"), "drawable", context.getPackageName());
                int imageSelectedResource = resources.getIdentifier(iconStr+ ("newBrand".contains("Kestrel")?"_dark":"_white"), "drawable", context.getPackageName());
                // An icon is recorded only when the regular drawable exists. The selected variant
                // is stored alongside it even if its lookup returned 0.
                if (imageResource != 0) {
                    tabsIcons.put(i, imageResource);
                    tabsTintIcons.put(i,imageSelectedResource);
                }
            }
        } // end for

        createLayout();
    }

    public void setTabsContent(List<String> tabsIconsNames, List<String> tabsTitles) {
        this.tabsTitles = new ArrayList<>();
        this.tabsIcons = new HashMap<>();
        this.tabsTintIcons = new HashMap<>();
        Context context = getContext();
        Resources resources = context.getResources();

        // Titles and icon names are read by the same index, so tabsIconsNames must be at least as
        // long as tabsTitles. A selected tab keeps its icon.
        for (int i = 0;i < tabsTitles.size();i++) {
            this.tabsTitles.add(tabsTitles.get(i));
            int imageResource = resources.getIdentifier(tabsIconsNames.get(i), "drawable", context.getPackageName());
            if (imageResource != 0) {
                this.tabsIcons.put(i,imageResource);
                this.tabsTintIcons.put(i,imageResource);
            }
        } // end for

        createLayout();
    }

    private void createLayout() {
        if (this.tabs == null) {
            this.tabs = new ArrayList<>(); //  init new if null
        } else { // reset before update
            this.tabs.clear();
            // A HorizontalScrollView accepts only one direct child, so the old container must go
            // before createLayout adds a new one. The index is reset so setSelection does not try
            // to restore a tab from the discarded list.
            this.removeAllViews();
            this.currentSelectedIndex = -1;
        }

        // sync img size with container attribute
        imgSize = this.getLayoutParams().height;
        // create tab container to tab items
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                ,FrameLayout.LayoutParams.MATCH_PARENT);

        tabsContainer = new LinearLayout(this.getContext());
        tabsContainer.setLayoutParams(lParams);
        // create layoutParams to tabs
        LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // create layoutParams to icons tabs
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(new FrameLayout.LayoutParams(imgSize - (int)tabPadding, imgSize - (int)tabPadding * 2));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        // create and style each tab
        for (int i = 0; i <this.tabsTitles.size(); i++) {

            CharSequence title = this.tabsTitles.get(i);
            LinearLayout tab = new LinearLayout(this.getContext());
            tab.setOrientation(LinearLayout.HORIZONTAL);
            tab.setLayoutParams(tabsParams);
            tab.setBackground(ContextCompat.getDrawable(this.getContext(), this.tabBackgroundResource));
            tab.setPadding((int)tabPadding, (int)tabPadding, (int)tabPadding, (int)tabPadding);

            // create new tab image view
            ImageView tabImage = new ImageView(tab.getContext());
            tabImage.setLayoutParams(imgParams);
            tabImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (this.tabsIcons.containsKey(i)) {
                tabImage.setImageResource(this.tabsIcons.get(i));
            }
            // create new tab text label
            EconetTextView tabLabel = new EconetTextView(tab.getContext());
            tabLabel.setLayoutParams(textParams);
            tabLabel.setGravity(Gravity.CENTER_VERTICAL);
            tabLabel.setText(this.tabsTitles.get(i));
            // Labels start hidden; setSelection shows only the selected tab's label.
            tabLabel.setVisibility(GONE);
            tabLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize);
            tabLabel.setTextColor(this.textColor);
            tabLabel.setPadding((int)tabPadding, (int)tabPadding, (int)tabPadding*2, (int)tabPadding);

            tab.addView(tabImage);
            tab.addView(tabLabel);
            // The click listener needs a fixed copy of the loop index; the loop variable itself
            // changes.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position, false);
                }
            });

            tabsContainer.addView(tab);
            tabs.add(tab);
        }

        // A minimum of the screen width makes a short row of tabs still span the whole screen.
        tabsContainer.setMinimumWidth(this.screenWidth);

        this.addView(tabsContainer);
    }

    // sync tab background status and update viewPager pos if activated from touch
    private void setSelection(int pos,boolean updateViewPager) {
        // do nothing if tab is selected OR tabs object not ready!
        if (pos != this.currentSelectedIndex && this.tabs != null && this.tabs.size() > 0) {
            // update viewPager selection if activated from touch
            if (!updateViewPager) {
                if (this.viewPager != null) this.viewPager.setCurrentItem(pos,true);
            }

            // before update, restore previous tab font !
            if (this.currentSelectedIndex != -1) {
                LinearLayout last = this.tabs.get(this.currentSelectedIndex);
                // set tab to old layoutParams !
                last.setLayoutParams(this.wrapContentTab);
                last.setSelected(false);
                EconetTextView lastText = (EconetTextView)last.getChildAt(1);
                lastText.setVisibility(View.GONE);
                // reset icon to regular state
                ImageView imView = (ImageView)last.getChildAt(0);
                // The image sits at child 0 and the label at child 1 because createLayout adds
                // them in that order; changing that order breaks these casts. A tab without an icon
                // has none to restore.
                if (tabsIcons.containsKey(this.currentSelectedIndex))
                    imView.setImageResource(tabsIcons.get(this.currentSelectedIndex));
            }

            // update new object styles to selected properties
            LinearLayout v = this.tabs.get(pos);
            v.setSelected(true);
            EconetTextView tx = (EconetTextView)v.getChildAt(1);
            tx.setVisibility(View.VISIBLE);
            // update currentIndex!
            this.currentSelectedIndex = pos;
            // set tint for toolbar icons
            ImageView imView = (ImageView)v.getChildAt(0);
            if (tabsTintIcons.containsKey(this.currentSelectedIndex))
                imView.setImageResource(tabsTintIcons.get(this.currentSelectedIndex));
            // set tab to wrapContent using LayoutParams
            LinearLayout.LayoutParams newTabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(newTabParams);
            // scroll to fit selection when active item not visible!
            this.scrollAfterSelection(pos);
        } // end selection check
    }

    void setBackgroundTint(ImageView tabImage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            tabImage.setBackgroundTintList(ColorStateList.valueOf(this.imageTint));
        } else {
            tabImage.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(this.imageTint, PorterDuff.Mode.MULTIPLY));
        }
    }

    void setBackgroundTintOff(ImageView tabImage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            tabImage.setBackgroundTintList(null);
        } else {
            tabImage.getBackground().getCurrent().setColorFilter(null);
        }
    }

    private void scrollAfterSelection(int index) {
        // make sure that selected item will always be visible by adjust hscroll
        // check when selected index is 0 - scroll to left side
        if (index == 0) {
            this.fullScroll(FOCUS_LEFT);
        }
        // check when selected index position is last index in list - scroll to right side
        if (index == this.tabs.size()-1) {
            this.fullScroll(FOCUS_RIGHT);
        }
    }

    @Override
    public void addView(View panelView) {
        super.addView(panelView);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position,true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
