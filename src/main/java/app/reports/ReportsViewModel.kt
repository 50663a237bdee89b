/*
 * Holds the state of the weekly report screen. On creation it fetches the last and previous week
 * reports from the repository on the given dispatcher and publishes the last week's card list.
 * loadItems later appends the previous week's cards once. The dismiss methods remove a card type
 * after recording the dismissal in the repository. The three LiveData objects carry the card list,
 * a loading flag around the initial fetch, and a coloured summary line built by showSummary.
 */
package app.reports

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.reports.model.Report
import com.bd.android.shared.BDUtils
import com.lantavia.security.AppConfig
import com.lantavia.security.reports.ReportsRepository
import com.chilisecurity.security.R
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ReportsViewModel(
    private val mRepository: ReportsRepository,
    defaultDispatcher: CoroutineDispatcher
) : ViewModel() {
    companion object {
        private const val tag = "Reports"
    }

    private var lastWeekReport: Report? = null
    private var previousWeekReport: Report? = null
    private val viewModelScope = CoroutineScope(defaultDispatcher + SupervisorJob())
    private var loadStarted = false

    private val reportItems = MutableLiveData<List<ReportItem>>(listOf())
    private val summaryText = MutableLiveData<CharSequence>()
    private val loadingState = MutableLiveData<Boolean>()

    /**
     * Both reports are stored before the first list is built, because buildReportItems reads these
     * fields and the date range card also needs the previous week's report.
     */
    init {
        viewModelScope.launch {
            loadingState.postValue(true)
            lastWeekReport = mRepository.getLastWeekReport()
            previousWeekReport = mRepository.getPreviousWeekReport()

            reportItems.postValue(buildReportItems(isLastWeek = true))

            val gson = Gson()

            BDUtils.logDebug(tag, "will show LAST WEEK REPORT=${gson.toJson(lastWeekReport)}")
            BDUtils.logDebug(tag, "will show PREVIOUS WEEK REPORT=${gson.toJson(previousWeekReport)}")
            loadingState.postValue(false)
        }
    }

    /**
     * Returns the cards for one week in a fixed order: graph, summary, then the optional app lock,
     * counts and account privacy cards. An absent report gives an empty list.
     */
    fun buildReportItems(isLastWeek: Boolean): List<ReportItem> {
        val items = mutableListOf<ReportItem>()
        val report = if (isLastWeek) lastWeekReport else previousWeekReport

        report ?: return items

        items.add(ReportGraphItem(report, isLastWeek))
        items.add(ReportSummary(report, isLastWeek))

        val appLockItem = AppLockItem(report, mRepository, isLastWeek)

        if (appLockItem.isVisible) {
            items.add(appLockItem)
        }

        // The counts card appears only when the report's wiFiTotal is above zero.
        if (report.wiFiTotal > 0) {
            items.add(ReportCountsItem(report))
        }

        if (AppConfig.hasAccountPrivacy) {
            val accountPrivacyItem = AccountPrivacyItem(report, mRepository, isLastWeek)

            if (accountPrivacyItem.isVisible) {
                items.add(accountPrivacyItem)
            }
        }

        if (isLastWeek) {
            // Only the last week's list ends with the date range card, which is also given the
            // previous week's report.
            items.add(DateRangeReportItem(report, previousWeekReport, 0, 0, false, 28, null))
        }

        return items
    }

    /**
     * Returns -1 when a last-week report exists; otherwise the result comes from the repository's
     * daysSince for the current time.
     */
    fun getReportIndex(): Int {
        return if (lastWeekReport != null) {
            -1
        } else {
            mRepository.daysSince(System.currentTimeMillis())
        }
    }

    fun dismissAccountPrivacyCard() {
        viewModelScope.launch {
            mRepository.dismissCard("AccountPrivacy")
            // Works on a copy of the current list, so an unset value becomes an empty list and the
            // dismissal still posts a result.
            val items = reportItems.value?.toMutableList() ?: mutableListOf()
            items.removeAll { it is AccountPrivacyItem }
            reportItems.postValue(items)
        }
    }

    fun dismissApplockCard() {
        viewModelScope.launch {
            mRepository.dismissCard("Applock")
            val items = reportItems.value?.toMutableList() ?: mutableListOf()
            items.removeAll { it is AppLockItem }
            reportItems.postValue(items)
        }
    }

    fun getReportItems(): MutableLiveData<List<ReportItem>> {
        return reportItems
    }

    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingState
    }

    fun getSummaryText(): MutableLiveData<CharSequence> {
        return summaryText
    }

    fun hasPreviousWeekReport(): Boolean {
        return previousWeekReport != null
    }

    fun loadItems() {
        // The flag makes this run once per view model, so repeated calls cannot append the
        // previous week's cards twice.
        if (loadStarted) {
            return
        }

        loadStarted = true

        val items = ArrayList<ReportItem>(reportItems.value ?: emptyList())
        // Collapse the date range card before the previous week's items are appended
        val dateRangeItem = items.filterIsInstance<DateRangeReportItem>().firstOrNull()
        dateRangeItem?.isExpanded = false

        items.addAll(buildReportItems(false))

        // Uses direct assignment rather than postValue, so this method must be called on the main
        // thread.
        reportItems.value = items
    }

    override fun onCleared() {
        viewModelScope.cancel()
        super.onCleared()
    }

    fun showSummary(context: Context?, item: ReportItem?) {
        context ?: return
        item ?: return

        // Reference equality picks the label: any item that does not hold the exact last-week
        // report object is labelled as the previous week.
        val resId = if (item.report === lastWeekReport) {
            R.string.reports_last_week
        } else {
            R.string.reports_previous_week
        }

        val dateRangeText = item.getDateRangeText(context)
        val spanned = SpannableStringBuilder(dateRangeText)

        spanned.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.reports_toolbar_desc_color)),
            0,
            dateRangeText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanned.append(", ").append(context.getString(resId))
        summaryText.value = spanned
    }
}
