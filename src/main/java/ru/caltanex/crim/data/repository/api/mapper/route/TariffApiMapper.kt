/*
 * Converts a tariff between its API form and its app model. It keeps trainsId and converts the
 * price value through a PriceApiMapper, which in turn converts each price's cost.
 */
package ru.caltanex.crim.data.repository.api.mapper.route

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.repository.api.model.route.TariffApiModel

class TariffApiMapper : Mapper<TariffApiModel, TariffModel>() {

    private val priceApiMapper = PriceApiMapper()

    /**
     * price goes through the values overload without a null guard, in both directions.
     */
    override fun map(value: TariffApiModel): TariffModel =
            TariffModel(value.trainsId, this.priceApiMapper.map(values = value.price))

    override fun reverseMap(value: TariffModel): TariffApiModel =
            TariffApiModel(value.trainsId, this.priceApiMapper.reverseMap(values = value.price))
}
