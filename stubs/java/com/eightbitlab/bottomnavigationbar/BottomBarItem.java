// Stand-in for com.eightbitlab:bottomnavigationbar BottomBarItem: a tab's icon and title resources.
package com.eightbitlab.bottomnavigationbar;

public class BottomBarItem {

    final int iconRes;
    final int titleRes;

    public BottomBarItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }
}
