/*
 * Provides a GridView that measures itself at the full height of all its rows, so it can sit
 * inside a scrolling layout without scrolling on its own. After each new adapter, its first
 * measure scrolls a ScrollView grandparent back to the top.
 */
package com.drabetec.multivideoeditor.SplashPackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class ImprovedGridView extends GridView
{


    /**
     * True after construction and after each setAdapter; cleared by the first measure that
     * follows.
     */
    private boolean scrollPending = true;

    public ImprovedGridView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImprovedGridView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // MeasureSpec keeps the mode in the top two bits, so shifting right by 2 gives the largest
        // size that fits; AT_MOST with it lets every row be measured.
        final int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
        // Fixing the layout height to the measured content height stops the grid from scrolling
        // internally.
        getLayoutParams().height = getMeasuredHeight();

        if (scrollPending)
        {
            final ViewParent parent = getParent();
            // Only the layout ScrollView > ViewGroup > this grid is handled; any other nesting
            // skips the scroll reset.
            if (parent instanceof ViewGroup)
            {
                final ViewParent gp = parent.getParent();
                if (gp instanceof ScrollView)
                {

                    final ScrollView scrollView = (ScrollView) gp;
                    // Posting runs the scroll after the current layout pass, when the new content
                    // height is known.
                    scrollView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                }
            }
            scrollPending = false;
        }
    }
    @Override
    public void setAdapter(ListAdapter adapter) {

        super.setAdapter(adapter);
        // Re-arms the scroll-to-top for the first measure with the new adapter.
        scrollPending = true;
    }
}
