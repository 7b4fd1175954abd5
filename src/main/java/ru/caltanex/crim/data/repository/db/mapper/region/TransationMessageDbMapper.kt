/*
 * Converts the transition message between its database form and TransitionMessageModel, copying
 * all seven fields as they are in both directions. Both methods take a non-null value. PPkDbMapper
 * calls them for its nested message only after it has handled the null case itself.
 */
package ru.caltanex.crim.data.repository.db.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.TransitionMessageModel
import ru.caltanex.crim.data.repository.db.model.region.TransationMessageDbModel

class TransationMessageDbMapper: Mapper<TransationMessageDbModel, TransitionMessageModel>() {

	override fun map(value: TransationMessageDbModel):TransitionMessageModel {
		return with(value) {
			TransitionMessageModel(
				showMess = showMess,
				messageId = messageId,
				messageType = messageType,
				messageTitle = messageTitle,
				messageText = messageText,
				messageButton = messageButton,
				messageCheckbox = messageCheckbox
			)
		}
	}

	override fun reverseMap(value: TransitionMessageModel): TransationMessageDbModel {
		return with(value) {
			TransationMessageDbModel(
				showMess = showMess,
				messageId = messageId,
				messageType = messageType,
				messageTitle = messageTitle,
				messageText = messageText,
				messageButton = messageButton,
				messageCheckbox = messageCheckbox
			)
		}
	}
}
