/*
 * Lists saved routes and hands the chosen one back to the caller. The adapter gets both
 * presenter.routes and presenter.availableRoutes as live lists, so onSuccessGetFavRoutes only
 * refreshes it. Tapping a row returns that route under KEY_ROUTE with RESULT_OK and finishes the
 * screen. The row's button instead deletes the route through the presenter.
 */
package ru.caltanex.crim.presentation.view

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_fav_routes_list.*
import ru.caltanex.crim.R
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.FavRoutesListPresenter
import ru.caltanex.crim.presentation.view.adapters.FavRoutesAdapter
import ru.caltanex.crim.presentation.view.adapters.OnFavRoutesClickListener

class FavRoutesListActivity : BaseActivity(), FavRoutesListPresenter.FavRoutesListPresenterView,
    OnFavRoutesClickListener {

    lateinit var presenter: FavRoutesListPresenter
    lateinit var adapter: FavRoutesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_routes_list)
        presenter = FavRoutesListPresenter(this)
        favRoutesRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = FavRoutesAdapter(presenter.routes, presenter.availableRoutes, this, this)
        favRoutesRecyclerView.adapter = adapter
        // Loads once in onCreate, unlike the passenger list, which reloads on every resume.
        presenter.getFavRoutes(false)
        setBackButton()
    }

    override fun onSuccessGetFavRoutes() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The chosen route goes back to the caller, which started this screen for result
     * MainActivity.FAV_ROUTE.
     */
    override fun onItemClick(routeId: Long?) {
        val intent = Intent()
        // The route is found by id, and first throws if none matches. The caller reads it back
        // under KEY_ROUTE.
        intent.putExtra(KEY_ROUTE, presenter.routes.first { it.routeId == routeId })
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onButtonClick(routeId: Long?) {
        presenter.deleteFavRoute(routeId!!)
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter

    companion object {
        /**
         * The extra key under which the chosen route is returned to the caller.
         */
        const val KEY_ROUTE = "route"
    }
}
