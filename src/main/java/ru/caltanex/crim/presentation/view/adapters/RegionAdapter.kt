/*
 * Lists regions in one of two layouts chosen by whether ppkList is null. With null it uses plain
 * RegionHolder rows from list_item. Otherwise it uses RegionDetailHolder rows from item_region,
 * each bound with its matching PPKModel. As a Filterable it builds a filtered list from the
 * original in performFiltering, and publishResults swaps that list into items and redraws.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.Locale

import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.RegionModel

class RegionAdapter (
    var items: List<RegionModel>,
    val ppkList: ArrayList<PPKModel>?,
    val context: Context,
    val itemClickListener: OnRegionClickListener

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    // The list given at construction; every query filters this, not the items currently shown.
    private val allItems = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // ppkList is a val, so the holder type is fixed for the whole adapter rather than per
        // position, and the casts in onBindViewHolder rely on the same null check.
        return if (ppkList == null) RegionHolder(LayoutInflater.from(context).inflate(R.layout.list_item,parent,false))
        else RegionDetailHolder(LayoutInflater.from(context).inflate(R.layout.item_region,parent,false))
    }

    override fun getItemCount(): Int =items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(ppkList == null) {
            (holder as RegionHolder).bind(items[position], itemClickListener)
        } else {
            // A non-empty ppkList must contain a PPKModel whose id equals the region's ppk.idPPK,
            // because first with a predicate throws when nothing matches; an empty ppkList binds
            // with a null ppk.
            val ppk = if(ppkList.isNotEmpty()) ppkList.first {
                    it.id == items[position].ppk.idPPK
                } else null
            (holder as RegionDetailHolder).bind(items[position], ppk, itemClickListener)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // A null or empty query restores the full list; otherwise titles are matched by
                // case-insensitive substring.
                val charString = charSequence?.toString()?.uppercase(Locale.getDefault())
                val filteredList = if (charString.isNullOrEmpty()) {
                    allItems
                } else {
                    allItems.filter{
                        // With ignoreCase true the match doesn't depend on case, so the query
                        // "sev" becomes "SEV" and still matches a title such as "Sevastopol".
                        it.title.contains(charString, true)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                if (filterResults.values != null) {
                    items = filterResults.values as List<RegionModel>
                    // The whole list may have changed, so every visible row is rebound.
                    notifyDataSetChanged()
                }
            }
        }
    }

}
