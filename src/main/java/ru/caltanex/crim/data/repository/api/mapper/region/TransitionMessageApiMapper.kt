/*
 * Converts a transition message between its API form and its app model. The API side may leave
 * fields null. map replaces those nulls with defaults, while reverseMap copies back whatever the
 * model holds.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.TransitionMessageModel
import ru.caltanex.crim.data.repository.api.model.region.TransitionMessageApiModel

class TransitionMessageApiMapper : Mapper<TransitionMessageApiModel, TransitionMessageModel>() {

    /**
     * showMess and messageCheckbox pass through as given. A null messageId becomes "0", a null
     * messageType becomes 0, and a null title, text or button becomes an empty string.
     */
    override fun map(value: TransitionMessageApiModel): TransitionMessageModel = TransitionMessageModel(
            value.showMess,
            value.messageId ?: "0",
            value.messageType ?: 0,
            value.messageTitle ?: "",
            value.messageText ?: "",
            value.messageButton ?: "",
            value.messageCheckbox
    )

    /**
     * No nulls are restored, so a message whose id was missing comes back with "0".
     */
    override fun reverseMap(value: TransitionMessageModel): TransitionMessageApiModel = TransitionMessageApiModel(
            value.showMess, value.messageId, value.messageType,
            value.messageTitle, value.messageText, value.messageButton,
            value.messageCheckbox
    )
}
