/*
 * Copies a name and value pair between InfoApiModel and InfoModel, unchanged in both directions.
 */
package ru.caltanex.crim.data.repository.api.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.InfoModel
import ru.caltanex.crim.data.repository.api.model.history.InfoApiModel

class InfoApiMapper : Mapper<InfoApiModel, InfoModel>() {

    /**
     * Each field is passed by name, so map followed by reverseMap gives back the same name and
     * value.
     */
    override fun map(value: InfoApiModel): InfoModel {
        return InfoModel(
            name = value.name,
            value = value.value
        )
    }

    override fun reverseMap(value: InfoModel): InfoApiModel {
        return InfoApiModel(
            name = value.name,
            value = value.value
        )
    }
}
