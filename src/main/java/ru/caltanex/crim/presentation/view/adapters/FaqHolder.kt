/*
 * Shows one question's text and reports its id, not the whole model, to the listener on a
 * debounced click.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.region.FaqQuestionModel

class FaqHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(question: FaqQuestionModel, listener: OnFaqQuestionClickListener){

        itemView.findViewById<TextView>(R.id.text1).text = question.question
        // The handler is set again on each bind so a recycled row reports the id of its current
        // question.
        itemView.clickWithDebounce { listener.onItemClick(question.id) }
    }
}
