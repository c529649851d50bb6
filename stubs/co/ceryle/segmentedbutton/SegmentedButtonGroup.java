// Stand-in for the ceryle segmented button library's group, not served by any registry: a
// horizontal row of the layout's own plain Buttons; a click selects that child and reports its
// 0-based position.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    private OnClickedButtonPosition onClickedButtonPosition;

    public SegmentedButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickedButtonPosition(OnClickedButtonPosition listener) {
        onClickedButtonPosition = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(getChildAt(i) == v);
                }
                if (onClickedButtonPosition != null) {
                    onClickedButtonPosition.onClickedButtonPosition(indexOfChild(v));
                }
            }
        });
    }

    public interface OnClickedButtonPosition {
        void onClickedButtonPosition(int position);
    }
}
