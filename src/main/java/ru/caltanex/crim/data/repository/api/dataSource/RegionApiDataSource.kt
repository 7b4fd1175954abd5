/*
 * Loads region-level reference data (regions, carriers, sale categories, benefits, FAQ entries and
 * answers, and documents) and sends the block-application request, each as a one-shot Single.
 * Every call passes an action name plus the client key and push token from AppPreferences.
 * Carrier-specific calls also send a ppkId, and the sale-category and benefit calls add the stored
 * hash. Responses pass through a private mapper for each kind of data, in some cases after a
 * nested field is unwrapped first. The mappers are created once per data source and shared by all
 * calls.
 */
package ru.caltanex.crim.data.repository.api.dataSource

import io.reactivex.Single
import java.util.ArrayList
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.FaqQuestionModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.ReferenceInfoModel
import ru.caltanex.crim.data.model.region.RegionModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.repository.api.mapper.region.BenefitApiMapper
import ru.caltanex.crim.data.repository.api.mapper.region.FaqQuestionApiMapper
import ru.caltanex.crim.data.repository.api.mapper.region.PPKApiMapper
import ru.caltanex.crim.data.repository.api.mapper.region.ReferenceInfoApiMapper
import ru.caltanex.crim.data.repository.api.mapper.region.RegionApiMapper
import ru.caltanex.crim.data.repository.api.mapper.region.SaleCategoryApiMapper
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

class RegionApiDataSource(
    val provider: ApiServiceProvider
) {

    init {
        // The created service is not kept
        ApiServiceProvider.create()
    }

    private val saleCategoryApiMapper = SaleCategoryApiMapper()
    private val benefitApiMapper = BenefitApiMapper()
    /**
     * Shared by blockApplicationFromApi and getPpkList, which turn different responses into a
     * single PPKModel and a list respectively. Its map must therefore accept both response types.
     */
    private val ppkApiMapper =
        PPKApiMapper()
    /**
     * Also serves two shapes: the question list in getFAQList and the single answer in
     * getFaqAnswer.
     */
    private val faqQuestionApiMapper =
        FaqQuestionApiMapper()
    private val referenceInfoApiMapper =
        ReferenceInfoApiMapper()
    private val regionApiMapper =
        RegionApiMapper()

    fun blockApplicationFromApi(ppkId: String): Single<PPKModel> {
        // Although this sends a command, its response is still mapped into a PPKModel for the
        // given ppkId.
        return provider.blockApplication(
            "block_application",
            AppPreferences.keyClient,
            ppkId,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map(ppkApiMapper::map)
    }

    fun getSaleCategoryList(ppkId: String): Single<ArrayList<SaleCategoryModel>> {
        // Arguments are positional, so this order (key, ppk id, then hash) must match the
        // provider's parameter list, and it differs from call to call. The categories sit two
        // levels deep, in saleCategoryObject.saleCategory, and only that list reaches the mapper.
        return provider.saleCategoryList(
            "sale_category_list",
            AppPreferences.keyClient,
            ppkId,
            AppPreferences.hash,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map { it.saleCategoryObject.saleCategory }
            .map(saleCategoryApiMapper::map)
    }

    fun getBenefits(ppkId: String): Single<ArrayList<BenefitModel>> {
        // Built the same way as getSaleCategoryList: the benefit list is taken from
        // benefitsObject.benefits before mapping.
        return provider.tripBenefitList(
            "trip_benefit_list",
            AppPreferences.keyClient,
            ppkId,
            AppPreferences.hash,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map { it.benefitsObject.benefits }
            .map(benefitApiMapper::map)
    }

    fun getFAQList(ppkId: String): Single<ArrayList<FaqQuestionModel>> {
        // Here the ppk id comes before the client key and no hash is sent. Only the list field is
        // passed on to the mapper.
        return provider.getFAQList(
            "faqList",
            ppkId,
            AppPreferences.keyClient,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map { it.list }
            .map(faqQuestionApiMapper::map)
    }

    fun getFaqAnswer(faqId: Long, ppkId: String): Single<FaqQuestionModel> {
        // faqId selects the question whose answer is fetched. The whole response is mapped, with
        // nothing unwrapped first.
        return provider.getFaqAnswer(
            "faqFaq",
            faqId,
            ppkId,
            AppPreferences.keyClient,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map(faqQuestionApiMapper::map)
    }

    fun getReferenceInfo(ppkId: String): Single<ArrayList<ReferenceInfoModel>> {
        // The action name is docs_list, and the response goes to the mapper directly, producing
        // reference info items.
        return provider.getReferenceInfo(
            "docs_list",
            ppkId,
            AppPreferences.keyClient,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map(referenceInfoApiMapper::map)
    }

    fun getRegionList(): Single<ArrayList<RegionModel>> {
        // Needs neither a ppk id nor the hash; only the client key and push token go with the
        // action name.
        return provider.getRegionList(
            "regions_list",
            AppPreferences.keyClient,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map(regionApiMapper::map)
    }

    /**
     * Like getRegionList, this sends no ppk id, so every carrier comes back.
     */
    fun getPpkList(): Single<ArrayList<PPKModel>> {
        return provider.getPpkList(
            "ppk_list",
            AppPreferences.keyClient,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map(ppkApiMapper::map)
    }
}
