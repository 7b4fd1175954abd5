/*
 * Converts a RegionPPK value between its API form and its app model, copying idPPK and mainPPK
 * unchanged and in that positional order both ways.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.RegionPPKModel
import ru.caltanex.crim.data.repository.api.model.region.RegionPPKApiModel

class RegionPPKApiMapper : Mapper<RegionPPKApiModel, RegionPPKModel>() {

    override fun map(value: RegionPPKApiModel): RegionPPKModel = RegionPPKModel(
            value.idPPK, value.mainPPK
    )

    override fun reverseMap(value: RegionPPKModel): RegionPPKApiModel = RegionPPKApiModel(
            value.idPPK, value.mainPPK
    )
}
