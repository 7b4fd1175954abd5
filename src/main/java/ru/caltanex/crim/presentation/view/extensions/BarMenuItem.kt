/*
 * Bundles a fragment with the title, icon and navigation id of its bottom-bar entry, and builds
 * the BottomBarItem from the icon and title when constructed.
 */
package ru.caltanex.crim.presentation.view.extensions

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.eightbitlab.bottomnavigationbar.BottomBarItem

class BarMenuItem(
    val fragment: Fragment, @StringRes val title: Int, @DrawableRes val icon: Int,
    @IdRes val navigate: Int
) {
    var barItem: BottomBarItem = BottomBarItem(icon, title)
}
