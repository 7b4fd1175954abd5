/*
 * Binds one tariff row. It looks up the train whose id equals the tariff's trainsId, then fills in
 * that train's number, type icon and name and wires the row click. It then rebuilds one child view
 * per price entry, each with a seat-type colour bar and up to four fare figures. If no train in
 * the list matches, onBind changes nothing and sets no click handler.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.formatCost

class TariffHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tariffsLayout = itemView.findViewById<LinearLayout>(R.id.tariffsLay)

    val numTrain = itemView.findViewById<TextView>(R.id.number)
    val type = itemView.findViewById<ImageView>(R.id.type)

    /**
     * Icons are loaded once per holder and reused on every bind.
     */
    val comfortableIcon = itemView.context.resources.getDrawable(R.drawable.ic_comf_tr)
    val suburbIcon = itemView.context.resources.getDrawable(R.drawable.ic_prig_tr)
    val cityIcon = itemView.context.resources.getDrawable(R.drawable.ic_city_tr)
    val busIcon = itemView.context.resources.getDrawable(R.drawable.ic_bus)

    fun onBind(
        tariff: TariffModel,
        trains: ArrayList<TrainModel>,
        inflater: LayoutInflater,
        onItemClickListener: OnTariffClickedListener
    ) {
        trains.firstOrNull { it.id == tariff.trainsId }?.let {
            // The listener gets the matched train, not the tariff.
            itemView.clickWithDebounce {
                onItemClickListener.onClickTariff(it)
            }
            numTrain.text = it.num
            // Types other than 1, 2 and 3 show the bus icon.
            when (it.type.toInt()) {
                1 -> {
                    type.setImageDrawable(suburbIcon)
                }
                2 -> {
                    type.setImageDrawable(cityIcon)
                }
                TrainModel.TYPE_COMFORT -> {
                    type.setImageDrawable(comfortableIcon)
                }
                else -> {
                    type.setImageDrawable(busIcon)
                }
            }

            itemView.findViewById<TextView>(R.id.name).text = it.name

            // Holders are recycled, so rows from an earlier bind are removed before the new ones
            // are added.
            tariffsLayout.removeAllViews()
            // The range is inclusive, so i reaches price.size. Each pass adds one view, so
            // childCount equals i when the check runs, and childCount < price.size is what stops
            // the last pass. With two prices: i=0 adds a row, i=1 adds a row, and at i=2 the check
            // 2 < 2 fails, so price[2] is never read.
            for (i in 0 .. tariff.price.size) {
                if (i <= tariffsLayout.childCount && tariffsLayout.childCount < tariff.price.size) {
                    val view = inflater.inflate(R.layout.tariffs_item, null)
                    // The tag holds the row's index among the class rows.
                    view.tag = tariffsLayout.childCount

                    val className = view.findViewById<TextView>(R.id.className)
                    className.text = tariff.price[i].clas + " Класс"

                    // Both 0 and 6 map to place_type3. Any other value leaves the indicator's
                    // colour from the layout.
                    when (tariff.price[i].placeType.toInt()) {
                        1 -> {
                            val indicator = view.findViewById<View>(R.id.view1)
                            indicator.setBackgroundColor(itemView.context.resources.getColor(R.color.place_available))
                        }
                        0 -> {
                            val indicator = view.findViewById<View>(R.id.view1)
                            indicator.setBackgroundColor(itemView.context.resources.getColor(R.color.place_type3))
                        }
                        5 -> {
                            val indicator = view.findViewById<View>(R.id.view1)
                            indicator.setBackgroundColor(itemView.context.resources.getColor(R.color.place_type2))
                        }
                        6 -> {
                            val indicator = view.findViewById<View>(R.id.view1)
                            indicator.setBackgroundColor(itemView.context.resources.getColor(R.color.place_type3))
                        }
                    }

                    val full = view.findViewById<TextView>(R.id.full)
                    val student = view.findViewById<TextView>(R.id.student)
                    val child = view.findViewById<TextView>(R.id.child)
                    val region = view.findViewById<TextView>(R.id.region)

                    // The order here is matched by index to LGOTS: the first LGOTS entry fills
                    // full, the second student, and so on.
                    val costViews = arrayListOf(full, student, child, region)
                    if (tariff.price[i].cost.isNotEmpty()) {
                        tariff.price[i].cost.forEach {
                            // Fares of zero or less are skipped, so their TextView keeps the text
                            // from the layout.
                            if (it.cost.toDouble() > 0.0) {
                                LGOTS.forEachIndexed { index, s ->
                                    if (it.name.contains(s)) {
                                        costViews[index].text = formatCost(it.cost.toDouble())
                                    }
                                }
                            }
                        }
                    }
                    tariffsLayout.addView(view, tariffsLayout.childCount)
                }
            }
        }
    }
}
