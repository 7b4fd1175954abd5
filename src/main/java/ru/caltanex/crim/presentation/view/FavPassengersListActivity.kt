/*
 * Lists saved passengers and opens the editor to add or change one. The adapter holds
 * presenter.passengers directly, and every onResume reloads it, so edits made in
 * EditFavPassengerActivity appear after returning. onSuccessGetFavPassengers only refreshes the
 * adapter. Tapping a row opens the editor with that passenger, the row's button deletes it, and
 * the add button opens the editor with null.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_fav_passengers_list.*
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.FavPassengersListPresenter
import ru.caltanex.crim.presentation.view.adapters.FavPassengerAdapter
import ru.caltanex.crim.presentation.view.adapters.OnFavPassengersClickListener

class FavPassengersListActivity : BaseActivity(), FavPassengersListPresenter.FavPassengerPresenterView,
    OnFavPassengersClickListener {

    lateinit var presenter: FavPassengersListPresenter
    lateinit var adapter: FavPassengerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_passengers_list)
        presenter = FavPassengersListPresenter(this)
        // The adapter holds the presenter's list, which is refilled in place.
        favPassengersRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = FavPassengerAdapter(presenter.passengers, this, this)
        favPassengersRecyclerView.adapter = adapter
        // Passing null opens the editor for a new passenger rather than an existing one.
        btnAdd.clickWithDebounce { EditFavPassengerActivity.newInstance(this, null) }
        setBackButton()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so changes made in the editor show up.
        presenter.getFavPassengers(false)
    }

    override fun onSuccessGetFavPassengers() {
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(passengerId: Long?) {
        // The passenger is found by id. first throws NoSuchElementException if no passenger in the
        // current list has that id.
        EditFavPassengerActivity.newInstance(this, presenter.passengers.first { it.passengerId == passengerId })
    }

    override fun onButtonClick(passengerId: Long?) {
        // Deletion goes through the presenter, and a null id throws here.
        presenter.deleteFavPassenger(passengerId!!)
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter
}
