/*
 * Backs a station list whose displayed entries come from allStations rather than from the list
 * ArrayAdapter itself holds. The filter replaces allStations with either the full constructor list
 * or what RouteRepository.getFilterStation returns for the query, then notifies the view. As a
 * result, getCount, getItem, getItemId and getView all follow the last published result.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import java.util.Locale
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.repository.RouteRepository

class StationAdapter(
    context: Context,
    textViewResourceId: Int,
    private val stations: List<StationModel>
) :
    ArrayAdapter<StationModel>(context, textViewResourceId, stations), Filterable {

    private val layoutInflater: LayoutInflater
    var allStations: List<StationModel> = stations
    private var routeRepository = RouteRepository()

    init {
        layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Overridden so the count tracks allStations, not the list given to the ArrayAdapter
     * constructor.
     */
    override fun getCount(): Int {
        return allStations.size
    }

    override fun getItem(position: Int): StationModel {
        return allStations.get(position)
    }

    override fun getItemId(position: Int): Long {
        return allStations.get(position).id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            convertView ?: layoutInflater.inflate(R.layout.item_station, parent, false)

        val station = getItem(position)

        // Populate data
        val labelView = view.findViewById<TextView>(R.id.labelTitle)
        labelView.text = station.name

        return view
    }

    override fun getFilter(): Filter {

        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {

                // The repository receives the query uppercased with the default locale.
                val constraintString = constraint?.toString()?.uppercase(Locale.getDefault())

                val filterResults = FilterResults()
                // performFiltering runs on the Filter's worker thread, so the repository lookup
                // happens off the main thread; an empty or null query skips it and restores the
                // full list.
                filterResults.values = if (constraintString.isNullOrEmpty())
                    stations
                else
                    routeRepository.getFilterStation(constraintString)
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                if (results.values == null) return

                @Suppress("UNCHECKED_CAST")
                allStations = results.values as List<StationModel>
                notifyDataSetChanged()
            }
        }
    }

}
