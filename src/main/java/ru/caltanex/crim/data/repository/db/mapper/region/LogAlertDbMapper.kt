/*
 * Converts log-alert records between their database and domain forms by copying messageId,
 * messageType and lastShow field for field; neither direction drops, defaults or alters any of the
 * three.
 */
package ru.caltanex.crim.data.repository.db.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.LogAlertModel
import ru.caltanex.crim.data.repository.db.model.region.LogAlertDbModel

class LogAlertDbMapper: Mapper<LogAlertDbModel, LogAlertModel>() {

	override fun map(value: LogAlertDbModel):LogAlertModel {
		return with(value) {
			LogAlertModel(
				messageId = messageId,
				messageType = messageType,
				lastShow = lastShow
			)
		}
	}

	override fun reverseMap(value: LogAlertModel): LogAlertDbModel {
		return with(value) {
			LogAlertDbModel(
				messageId = messageId,
				messageType = messageType,
				lastShow = lastShow
			)
		}
	}
}
