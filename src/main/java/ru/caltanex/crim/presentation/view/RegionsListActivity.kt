/*
 * Lets the user pick a region from a list, then has RegionPresenter prepare work for that region
 * before MainActivity is opened. The KEY_TYPE extra chooses the flow. When it is true, the
 * presenter loads the PPK list first, and onSuccessGetPPKList chains on to the region list.
 * Otherwise the region list is loaded directly. Once regions arrive, a nonblank KEY_PPK extra
 * selects the matching region automatically. A selection stores the region on the presenter and
 * calls checkRes, whose outcome comes back through onSuccessPrepareWork or onFailPrepareWork.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Locale
import kotlinx.android.synthetic.main.activity_regions_list.*
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.region.RegionModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.RegionLoader
import ru.caltanex.crim.presentation.presenter.RegionPresenter
import ru.caltanex.crim.presentation.view.adapters.OnRegionClickListener
import ru.caltanex.crim.presentation.view.adapters.RegionAdapter
import ru.caltanex.crim.setBackButton

class RegionsListActivity : BaseActivity(), RegionPresenter.RegionPresenterView, OnRegionClickListener
{
    lateinit var presenter : RegionPresenter
    override fun getPresenter(): BasePresenter<BaseView> = presenter

    override fun showProgress()
    {
    }

    override fun hideProgress()
    {
    }

    lateinit var adapter: RegionAdapter
    var searchItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regions_list)
        // The presenter must exist before the adapters are built, because both adapter
        // constructors read its regionList, and one also reads its ppkList.
        presenter = RegionPresenter(this,this)

        regionRecyclerView.layoutManager = LinearLayoutManager(this)
        // A missing KEY_TYPE extra counts as false, so a plain launch takes the direct region-list
        // flow.
        var changeRegion = intent.getBooleanExtra(KEY_TYPE, false)
        if (changeRegion)
        {
            setBackButton();
            // In change-region mode the adapter also gets the PPK list and the back button is
            // shown; the region list is requested later, from onSuccessGetPPKList.
            adapter = RegionAdapter(presenter.regionList, presenter.ppkList, this, this)
            regionRecyclerView.adapter = adapter
            presenter.getPPKList()
        }
        else
        {
            // With a region already chosen the loader covers the list until KEY_PPK selects it.
            if (AppPreferences.ppkId.isNotBlank()) load_Lay.visibility = View.VISIBLE
            adapter = RegionAdapter(presenter.regionList, null, this, this)
            regionRecyclerView.adapter = adapter
            presenter.getRegionList()
        }
        // Retries after onFailPrepareWork by showing the loader again and repeating checkRes for
        // the region already stored in presenter.region.
        repeat_Lay.findViewById<Button>(R.id.repeatButton).clickWithDebounce {
            load_Lay.visibility = View.VISIBLE
            repeat_Lay.visibility = View.GONE
            presenter.checkRes(RegionLoader.LOADER_PPK)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.region_menu, menu)
        searchItem = menu?.findItem(R.id.region_search)
        searchItem?.let {
            val searchView = it.actionView as SearchView
            searchView.queryHint = "Поиск"
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Each keystroke filters the full presenter.regionList rather than the current
                    // adapter items, so deleting characters widens the list again. Matching is a
                    // case-insensitive substring test, so "ab" keeps a title "Cab".
                    adapter.items = presenter.regionList.filter {
                        it.title!!.toLowerCase(Locale.getDefault()).contains(newText.toString().toLowerCase(Locale.getDefault()))
                    }
                    adapter.notifyDataSetChanged()
                    return false
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onRegionSelect(region: RegionModel) {
        // Hides the search field and the up arrow while work is prepared, so the list can't be
        // refiltered or left before a success or failure callback arrives.
        searchItem!!.actionView!!.visibility = View.GONE
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        load_Lay.visibility = View.VISIBLE
        presenter.region = region
        presenter.checkRes(RegionLoader.LOADER_PPK)
    }

    override fun onSuccessGetRegionList()
    {
        searchItem!!.isVisible = true
        adapter.notifyDataSetChanged()
        // newInstance always puts KEY_PPK with a default of "", so only a caller-supplied id
        // triggers the automatic selection.
        var ppkId = intent.getStringExtra(KEY_PPK)
        if (!ppkId.isNullOrBlank())
            onRegionSelect(presenter.regionList.first { it.ppk.idPPK == ppkId })
    }

    override fun onSuccessGetPPKList()
    {
        presenter.getRegionList()
    }

    override fun onSuccessPrepareWork()
    {
        showMessage("Выбран регион: ${AppPreferences.region}")
        // The route for MainActivity is opened first, and this activity then finishes so the
        // region list is not left on the back stack.
        MainActivity.newInstance(this, Navigate.ROUTE_FRAGMENT.value)
        this.finish()
    }

    override fun onFailPrepareWork()
    {
        // Swaps the loader for the repeat layout, whose button reruns checkRes.
        load_Lay.visibility = View.GONE
        repeat_Lay.visibility = View.VISIBLE
        showMessage("Ошибка выбора региона")
    }

    companion object
    {
        const val KEY_PPK = "ppkId"
        const val KEY_TYPE = "change_region"
        fun newInstance(context: Context, type : Boolean, ppkId : String ="")
        {
            val intent = Intent(context, RegionsListActivity::class.java)
            intent.putExtra(KEY_TYPE,type)
            intent.putExtra(KEY_PPK,ppkId)
            // With CLEAR_TOP, if this activity is already in the task, the activities above it are
            // cleared.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
