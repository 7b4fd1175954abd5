/*
 * Shows a RecyclerView list of regions that can be narrowed by a title search, binding each row
 * through RegionDetailHolder together with its PPK entry. The filter always searches the list
 * passed at construction and publishes its result by replacing items. As a result, getItemCount
 * and onBindViewHolder read whatever the last published query left. Row clicks reach the
 * OnRegionClickListener passed in.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.RegionModel

class RegionDetailAdapter(
    var items: List<RegionModel>,
    val ppkList: ArrayList<PPKModel>,
    val context: Context, val itemClickListener: OnRegionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    // The list given at construction; every query filters this, not the items currently shown.
    private val allItems = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RegionDetailHolder(
            LayoutInflater.from(context).inflate(R.layout.item_region, parent, false)
        )
    }

    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RegionDetailHolder).bind(
            items.get(position),
            if (ppkList.isEmpty()) null else ppkList.first { ppk -> ppk.id == items[position].ppk.idPPK },
            itemClickListener
        )
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Uppercasing does not change the match, because contains below ignores case; e.g.
                // the query "ab" finds a title containing "Cab".
                val constraintString = constraint?.toString()?.uppercase(Locale.getDefault())

                val filterResults = FilterResults()
                // A null or empty query restores the full list; otherwise titles are matched
                // ignoring case.
                filterResults.values = if (constraintString.isNullOrEmpty()) allItems else {
                    allItems.filter { region -> region.title.contains(constraintString, true) }
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // Null results leave the shown list and the adapter unchanged.
                if (results.values == null) return

                @Suppress("UNCHECKED_CAST")
                items = results.values as List<RegionModel>
                notifyDataSetChanged()
            }
        }
    }
}
