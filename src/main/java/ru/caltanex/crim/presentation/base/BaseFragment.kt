package ru.caltanex.crim.presentation.base

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), BaseView {

    open fun getPresenter(): BasePresenter<BaseView>? = null

    override fun showMessage(mess: String) {
        Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show()
    }

    fun clearFocus(view: View) = ru.caltanex.crim.clearFocus(requireContext(), view)

    fun requestFocus(view: View) = ru.caltanex.crim.requestFocus(requireContext(), view)

    override fun onStop() {
        super.onStop()
        getPresenter()?.onStop()
    }
}
