// Stand-in for com.eightbitlab:bottomnavigationbar BottomNavigationBar: a row of tabs, one shown as selected.
package com.eightbitlab.bottomnavigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomNavigationBar extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.5f;

    private OnSelectListener listener;
    private int selectedPosition = -1;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a tab (icon above title) at the end; tapping it selects it and tells the listener.
     */
    public void addTab(BottomBarItem item) {
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar_item, this, false);
        ((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(item.iconRes);
        ((TextView) tab.findViewById(R.id.tab_title)).setText(item.titleRes);
        tab.setAlpha(UNSELECTED_ALPHA);
        final int position = getChildCount();
        tab.setOnClickListener(v -> {
            if (position != selectedPosition) {
                selectTab(position, true);
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        addView(tab);
    }

    /**
     * Shows the tab at position as the selected one. Only taps reach the listener: a caller of
     * this method shows the matching content itself.
     */
    public void selectTab(int position, boolean animate) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
