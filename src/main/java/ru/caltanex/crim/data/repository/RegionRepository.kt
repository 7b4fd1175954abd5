package ru.caltanex.crim.data.repository

import io.reactivex.Single
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.LogAlertModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.repository.api.dataSource.RegionApiDataSource
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider
import ru.caltanex.crim.data.repository.db.dataSource.RegionDbDataSource

/**
 * Each repository creates its own API and DB data sources. A fromLocal flag picks the stored DB
 * copy instead of a network request.
 */
class RegionRepository {
  private val regionApiDataSource = RegionApiDataSource(ApiServiceProvider.create())
  private val regionDbDataSource = RegionDbDataSource()

  /**
   * When fromLocal is true, ppkId is not used: the saved PPK is returned whatever id is passed.
   */
  fun blockApplication(fromLocal: Boolean, ppkId: String): Single<PPKModel> {
    return if (fromLocal) {
      regionDbDataSource.getPPKFromDB()
    } else {
      regionApiDataSource.blockApplicationFromApi(ppkId)
    }
  }

  fun savePPK(ppk: PPKModel) {
    regionDbDataSource.savePPK(ppk)
  }

  // Получение кодификатора скидок
  fun getSaleCategoryList(fromLocal: Boolean, ppkId: String) =
      if (fromLocal) {
        // The local branch ignores ppkId and returns the categories last stored through
        // saveCategoryList.
        regionDbDataSource.getSaleCategoriesFromDB()
      } else {
        regionApiDataSource.getSaleCategoryList(ppkId)
      }

  fun saveCategoryList(categories: ArrayList<SaleCategoryModel>) {
    regionDbDataSource.saveSaleCategories(categories)
  }

  // Получение кодификатора льгот
  fun getBenefitsList(fromLocal: Boolean, ppkId: String) =
      if (fromLocal) {
        // The local branch ignores ppkId and returns the benefits last stored through
        // saveBenefits.
        regionDbDataSource.getBenefitsFromDB()
      } else {
        regionApiDataSource.getBenefits(ppkId)
      }

  fun saveBenefits(benefits: ArrayList<BenefitModel>) {
    regionDbDataSource.saveBenefits(benefits)
  }

  // Создание списка вопросов/ответов
  fun getFaqList(ppkId: String) = regionApiDataSource.getFAQList(ppkId)

  // Получение ответа на вопрос из списка
  fun getFaqAnswer(faqId: Long, ppkId: String) = regionApiDataSource.getFaqAnswer(faqId, ppkId)

  // Получение справочной информации
  fun getReferenceInfo(ppkId: String) = regionApiDataSource.getReferenceInfo(ppkId)

  // Получение списка регионов
  fun getRegionList() = regionApiDataSource.getRegionList()

  // Получение списка ППК
  fun getPPKList() = regionApiDataSource.getPpkList()

  // получает список всех ошибок и логов
  fun getLogAlertList() = regionDbDataSource.getLogAlertList()

  // сохраняет ошибку или лог в БД
  fun saveLogAlert(firstSave: Boolean, logAlertModel: LogAlertModel) {
    // The firstSave flag is passed to the DB source unchanged.
    regionDbDataSource.saveLogAlert(firstSave, logAlertModel)
  }

  // удаляет все ошибки и логи
  fun clearLogAlerts() {
    regionDbDataSource.clearLogAlerts()
  }
}
