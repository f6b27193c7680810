/*
 * Draws a horizontally scrolling row of tabs, one per page of a ViewPager, and keeps it in step
 * with the pager. setViewPager adds an inner listener and builds the tabs from the adapter. From
 * then on, each page scroll stores the current page and fraction, scrolls the row and redraws.
 * Each page selection restyles the tabs, and every pager event is then passed to an optional
 * delegate listener. onDraw reads the stored page and fraction to slide the indicator between two
 * tabs. Most style setters store a value and then either redraw or restyle the existing tabs.
 */
package com.priviro.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A row of tabs for a {@link ViewPager}, with a line under the current one that follows the pager as it
 * scrolls. A tab shows its page's title, or its icon when the pager's adapter is an
 * {@link IconTabProvider}. Tapping a tab shows its page; the row scrolls to keep the current tab in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that gives each page an icon for its tab, in place of its title. */
    public interface IconTabProvider {
        /**
         * Called for every page each time the tabs are rebuilt. The returned resource is set on
         * that page's ImageButton.
         */
        int getPageIconResId(int position);
    }

    /**
     * The strip's own pager listener. It shares currentPosition, currentPositionOffset and
     * lastScrollX with onDraw and scrollToChild.
     */
    private final PageListener pageListener = new PageListener();
    private final LinearLayout tabsContainer;
    /**
     * Shared by all tabs. The default gives each tab its content width. The expanded one gives
     * zero width with weight 1, so the tabs split the row equally.
     */
    private final LinearLayout.LayoutParams defaultTabLayoutParams;
    private final LinearLayout.LayoutParams expandedTabLayoutParams;
    private final Paint rectPaint;
    private final Paint dividerPaint;

    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    /**
     * The number of tabs built by the last notifyDataSetChanged. It stays 0 until a pager is set,
     * and the loops and bounds checks use it rather than the container's child count.
     */
    private int tabCount;
    private int currentPosition;
    /**
     * How far the pager has scrolled from currentPosition toward the next page, from 0 to 1.
     */
    private float currentPositionOffset;
    /**
     * The last x passed to scrollTo, kept so an unchanged target does not scroll again.
     */
    private int lastScrollX;

    /**
     * Colours are ARGB ints. The 0x1A alpha makes the underline and dividers a faint, mostly
     * transparent black.
     */
    private int indicatorColor = 0xFFE91E63;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFFE91E63;

    private boolean shouldExpand;
    private boolean textAllCaps = true;

    /**
     * Sizes in pixels, set from dp or sp in the constructor. scrollOffset is how far in from the
     * row's left edge the current tab is held once the row has scrolled.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int dividerWidth;
    private int tabTextSize;

    /**
     * Starts null. TextView then uses the default family in the given style.
     */
    private Typeface tabTypeface;
    private int tabTypefaceStyle = Typeface.BOLD;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fill viewport stretches the container to full width when the tabs are narrower than the
        // row. setWillNotDraw(false) is needed for this ViewGroup's onDraw to run at all.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        scrollOffset = dp(52);
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(16);
        dividerWidth = dp(1);
        // Uses sp rather than dp so the text follows the user's font scale. The size is stored in
        // px and later applied with COMPLEX_UNIT_PX.
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics());

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // The divider stroke width is taken from dividerWidth only here, at construction.
        dividerPaint.setStrokeWidth(dividerWidth);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    /**
     * Converts dp to whole pixels, truncating. For example, 52dp at density 1.5 gives 78.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Shows the tabs of the pager's pages; the pager must have its adapter. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The adapter is needed at once, because notifyDataSetChanged reads its page count and
        // titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // addOnPageChangeListener keeps any other listeners already on the pager.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Listens to the pager's page changes through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Makes the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Removes every tab and builds them again, so it may run any number of times. The pager
        // must already be set.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();

        for (int i = 0; i < tabCount; i++) {
            // The adapter decides the kind for every tab: icons if it implements IconTabProvider,
            // otherwise titles. A null title is shown as empty text.
            if (adapter instanceof IconTabProvider) {
                addIconTab(i, ((IconTabProvider) adapter).getPageIconResId(i));
            } else {
                CharSequence title = adapter.getPageTitle(i);
                addTextTab(i, title == null ? "" : title.toString());
            }
        }
        updateTabStyles();

        // Tab positions are known only after layout. So the scroll to the current tab waits for
        // the next layout pass, and the listener removes itself after one run.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Re-reads the pager's page, so the row starts at it even before any scroll event
                // arrives.
                currentPosition = PagerSlidingTabStrip.this.pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(position, tab);
    }

    private void addIconTab(final int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        tab.setBackgroundColor(Color.TRANSPARENT);
        addTab(position, tab);
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab captures its own position, so a tap selects that tab's page. The
                // pager's listener then restyles the tabs.
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // The layout params are chosen now, when the tab is added. This is why changing
        // shouldExpand needs a rebuild.
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    private void updateTabStyles() {
        // Before a pager exists this is 0, and tabCount is also 0, so the loop does nothing.
        int selected = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setSelected(i == selected);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(i == selected ? selectedTabTextColor : tabTextColor);
                if (textAllCaps) {
                    // Uppercases the text stored in the tab itself, using the device locale.
                    tab.setText(tab.getText().toString().toUpperCase(Locale.getDefault()));
                }
            } else if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(i == selected ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Returns without scrolling when there are no tabs or position is past the built tabs.
        if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        // offset is how far the pager has moved into the next page, scaled to this tab's width.
        // For example, with the tab at left 300 px, width 200 and positionOffset 0.5, the offset
        // is 100. With scrollOffset 52 px, the row scrolls to 348.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab at rest scrolls to its own left edge, which keeps the row's start
        // flush. Every other case holds the tab scrollOffset px in from the left edge.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or before any tab exists.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // the line under the current tab, sliding towards the next one while the pager scrolls
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Between two pages, each edge of the line moves linearly from the current tab toward
            // the next one. For example, at offset 0.25, with the current tab at 0 to 100 and the
            // next at 100 to 250, the line spans 25 to 137.5.
            if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // the thin line under the whole row
        rectPaint.setColor(underlineColor);
        // Spans the container's whole width, which can be wider than the visible part when the row
        // scrolls.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // the dividers between the tabs
        dividerPaint.setColor(dividerColor);
        // Draws tabCount - 1 dividers, each at the right edge of a tab but the last. Each is inset
        // dividerPadding px from the top and the bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost page on screen, and positionOffset is how far the next page
            // has come in. Dragging back from page 2 to page 1 reports position 1, with an offset
            // falling toward 0.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // Redraws so onDraw moves the indicator with each scroll step.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When the pager stops, the row settles on the current tab with no offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles every tab, not just the old and new ones.
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    /** True to share the row's width out between the tabs; false for tabs as wide as their content. */
    public void setShouldExpand(boolean shouldExpand) {
        // Layout params are picked when a tab is added. So a change applies only by rebuilding the
        // tabs, which needs a pager.
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
    }

    /**
     * The size is in pixels, not sp. It applies to the existing text tabs at once.
     */
    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    /** The colour of the tabs' titles or icons. */
    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    /** The colour of the current tab's title or icon. */
    public void setSelectedTextColor(int textColor) {
        this.selectedTabTextColor = textColor;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }
}
