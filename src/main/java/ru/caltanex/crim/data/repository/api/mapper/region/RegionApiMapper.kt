/*
 * Converts a region between its API form and its app model. id, title, tehHelpTel and systemTime
 * are copied directly, and the nested ppk value goes through a RegionPPKApiMapper in both
 * directions.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.RegionModel
import ru.caltanex.crim.data.repository.api.model.region.RegionApiModel

class RegionApiMapper : Mapper<RegionApiModel, RegionModel>() {

    /**
     * Used for ppk without a ?.let guard, so both directions pass the value straight to the nested
     * mapper.
     */
    val regionPPKApiMapper = RegionPPKApiMapper()

    override fun map(value: RegionApiModel): RegionModel = RegionModel(
            value.id, value.title, value.tehHelpTel,
            this.regionPPKApiMapper.map(value = value.ppk),
            value.systemTime
    )

    override fun reverseMap(value: RegionModel): RegionApiModel = RegionApiModel(
            value.id, value.title, value.tehHelpTel,
            this.regionPPKApiMapper.reverseMap(value = value.ppk),
            value.systemTime
    )
}
