/*
 * Gives fragments shared helpers: a short toast for messages, focus helpers bound to the
 * fragment's context, and a hook that stops the presenter when the fragment stops.
 */
package ru.caltanex.crim.presentation.base

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import ru.caltanex.crim.R

abstract class BaseFragment : Fragment(), BaseView {

    /**
     * A fragment without a presenter keeps the null default, and onStop then does nothing beyond
     * super.
     */
    open fun getPresenter(): BasePresenter<BaseView>? = null

    /**
     * The highlight of each of the three date chips, by chip index.
     */
    protected val dateSelectorBackgrounds = intArrayOf(R.drawable.bg_date_selector, R.drawable.bg_date_selector1, R.drawable.bg_date_selector2)

    override fun showMessage(mess: String) {
        Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show()
    }

    /**
     * requireContext throws if the fragment is not attached, so call these focus helpers only
     * while it is attached.
     */
    fun clearFocus(view: View) = ru.caltanex.crim.clearFocus(requireContext(), view)

    fun requestFocus(view: View) = ru.caltanex.crim.requestFocus(requireContext(), view)

    override fun onStop() {
        super.onStop()
        getPresenter()?.onStop()
    }
}
