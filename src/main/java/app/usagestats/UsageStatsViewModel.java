/*
 * Backs the usage-statistics card. Install and on-demand scan counts come from the interaction
 * counter as LiveData and are mapped to text, with null shown as "0". They also feed a mediator
 * that recomputes their sum whenever either changes. Dismissal takes two steps: onDismiss raises
 * the dismissing flag, which flips two visibilities, the description text and the title weight.
 * onDismissConfirmed then turns off the show flag and fires the dismissed event the fragment
 * reacts to, while onDismissCancelled lowers the flag again. The nested factory is a process-wide
 * singleton that supplies the counter and analytics tracker and fetches the reports repository
 * itself.
 */
package app.usagestats;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.ReportsRepository;
import com.chilisecurity.security.R;

import java.util.concurrent.TimeUnit;

import app.attrs.AppServices;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import livedata.EventLiveData;
import androidx.lifecycle.Transformations;
import com.squareup.phrase.Phrase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.lifecycle.viewmodel.CreationExtras;
import settings.InteractionCounter;

public final class UsageStatsViewModel extends ViewModel {
    private final LiveData<Integer> cardVisibility;
    private final InteractionCounter repository;
    private final ReportsRepository reportsRepository;
    private final LiveData<Integer> descriptionRes;
    private final LiveData<Typeface> titleTypeface;
    private final AnalyticsTracker ecManager;
    private final LiveData<Integer> installScans;
    private final LiveData<String> installScansText;
    private final LiveData<Integer> demandScans;
    private final LiveData<String> demandScansText;
    /**
     * The same object as totalScansText; held as MediatorLiveData so updateTotal can set it while
     * callers only see LiveData.
     */
    private final MediatorLiveData<String> totalScansMutable;
    private final LiveData<String> totalScansText;
    /**
     * Starts FALSE; the visibility, inverse visibility, description and typeface mappings all
     * derive from it.
     */
    private final EventLiveData<Boolean> dismissing;
    private final LiveData<Integer> inverseVisibility;
    private final LiveData<Boolean> dismissedState;
    /**
     * Separate from dismissing: it turns TRUE only on confirmation, never on cancel; it is the
     * same object as dismissedState.
     */
    private final EventLiveData<Boolean> dismissedMutable;

    private static final String installScanText(Integer num) {
        return num != null ? String.valueOf(num) : "0";
    }

    private static final String demandScanText(Integer num) {
        return num != null ? String.valueOf(num) : "0";
    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE. toInverseVisibility returns the opposite for TRUE,
     * FALSE and null alike, so the two visibilities never match.
     */
    private static final Integer toVisibility(Boolean bool) {
        return Intrinsics.areEqual(bool, Boolean.TRUE) ? 8 : 0;
    }

    private static final Integer toDescriptionRes(Boolean bool) {
        return Intrinsics.areEqual(bool, Boolean.TRUE) ? Integer.valueOf(R.string.usage_statistics_card_dismiss_description) : Integer.valueOf(R.string.usage_statistics_card_description);
    }

    private static final Typeface toTypeface(Boolean bool) {
        return Intrinsics.areEqual(bool, Boolean.TRUE) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    private static final Integer toInverseVisibility(Boolean bool) {
        return Intrinsics.areEqual(bool, Boolean.TRUE) ? 0 : 8;
    }

    /**
     * Reads both sources' current values rather than the value that triggered the call, so the sum
     * is right whichever side changed; null counts as 0. Example: installs 5 with demand still
     * null gives "5", and demand then becoming 2 gives "7".
     */
    private final void updateTotal() {
        Integer installs = this.installScans.getValue();
        int installCount = (installs == null ? Integer.valueOf(0) : installs).intValue();
        Integer demands = this.demandScans.getValue();
        int demandCount = (demands != null ? demands : Integer.valueOf(0)).intValue();
        this.totalScansMutable.setValue(String.valueOf(installCount + demandCount));
    }

    /**
     * Private, so instances come only from the factory's create(). All sources are wired once
     * here. The mediator observes its two sources only while it has active observers of its own,
     * so the total is computed only while something observes it.
     */
    private UsageStatsViewModel(InteractionCounter interactionCounter, ReportsRepository reportsRepository, AnalyticsTracker analyticsTracker) {
        this.repository = interactionCounter;
        this.reportsRepository = reportsRepository;
        this.ecManager = analyticsTracker;
        LiveData<Integer> interactionCount = interactionCounter.getInteractionCount();
        this.installScans = interactionCount;
        LiveData<Integer> sessionCount = interactionCounter.getSessionCount();
        this.demandScans = sessionCount;
        LiveData<String> installScansText = Transformations.map(interactionCount, UsageStatsViewModel::installScanText);
        Intrinsics.checkNotNullExpressionValue(installScansText, "map(mInstallScans) { it?.toString() ?: \"0\" }");
        this.installScansText = installScansText;
        LiveData<String> demandScansText = Transformations.map(sessionCount, UsageStatsViewModel::demandScanText);
        Intrinsics.checkNotNullExpressionValue(demandScansText, "map(mDemandScans) { it?.toString() ?: \"0\" }");
        this.demandScansText = demandScansText;
        MediatorLiveData<String> mediatorLiveData = new MediatorLiveData<>();
        Function1 installCallback = new InstallScansObserver();
        mediatorLiveData.addSource(interactionCount, o -> dispatchInstallScans(installCallback, o));
        Function1 demandCallback = new DemandScansObserver();
        mediatorLiveData.addSource(sessionCount, o -> dispatchDemandScans(demandCallback, o));
        this.totalScansMutable = mediatorLiveData;
        this.totalScansText = mediatorLiveData;
        EventLiveData<Boolean> eventLiveData = new EventLiveData<>();
        // The same FALSE starts both events, so every mapped display value begins in its
        // non-dismissing state.
        Boolean initialValue = Boolean.FALSE;
        eventLiveData.setValue(initialValue);
        this.dismissing = eventLiveData;
        LiveData<Integer> cardVisibility = Transformations.map(eventLiveData, UsageStatsViewModel::toVisibility);
        Intrinsics.checkNotNullExpressionValue(cardVisibility, "map(mDismissing) { dismi\u2026w.VISIBLE\n        }\n    }");
        this.cardVisibility = cardVisibility;
        LiveData<Integer> inverseVisibility = Transformations.map(eventLiveData, UsageStatsViewModel::toInverseVisibility);
        Intrinsics.checkNotNullExpressionValue(inverseVisibility, "map(mDismissing) { dismi\u2026View.GONE\n        }\n    }");
        this.inverseVisibility = inverseVisibility;
        LiveData<Integer> descriptionRes = Transformations.map(eventLiveData, UsageStatsViewModel::toDescriptionRes);
        Intrinsics.checkNotNullExpressionValue(descriptionRes, "map(mDismissing) {\n     \u2026scription\n        }\n    }");
        this.descriptionRes = descriptionRes;
        LiveData<Typeface> titleTypeface = Transformations.map(eventLiveData, UsageStatsViewModel::toTypeface);
        Intrinsics.checkNotNullExpressionValue(titleTypeface, "map(mDismissing) {\n     \u2026e.DEFAULT\n        }\n    }");
        this.titleTypeface = titleTypeface;
        EventLiveData<Boolean> dismissedEvent = new EventLiveData<>();
        dismissedEvent.setValue(initialValue);
        this.dismissedMutable = dismissedEvent;
        this.dismissedState = dismissedEvent;
    }

    /**
     * Adapts the mediator's observer callback to the Function1 observer by forwarding each new
     * value unchanged.
     */
    private static final void dispatchInstallScans(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(obj);
    }

    private static final void dispatchDemandScans(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(obj);
    }

    public final LiveData<Integer> getCardVisibility() {
        return this.cardVisibility;
    }

    public final LiveData<Integer> getDescriptionRes() {
        return this.descriptionRes;
    }

    public final LiveData<Typeface> getTitleTypeface() {
        return this.titleTypeface;
    }

    public final LiveData<Integer> getInverseVisibility() {
        return this.inverseVisibility;
    }

    public final LiveData<Boolean> getDismissedState() {
        return this.dismissedState;
    }

    /**
     * Only changes display state and logs; nothing is persisted until onDismissConfirmed.
     */
    public final void onDismiss() {
        this.dismissing.setValue(Boolean.TRUE);
        this.ecManager.trackEvent("usage_stats", "dashboard", "dismiss");
    }

    public final void onDismissConfirmed() {
        // Persist first, then fire the event, so an observer reacting to the event sees the show
        // flag already cleared.
        this.repository.setShowFlag(false);
        this.dismissedMutable.setValue(Boolean.TRUE);
        this.ecManager.trackEvent("usage_stats", "dashboard", "dismissed_yes");
    }

    public final void onDismissCancelled() {
        // Lowering the flag returns every mapped display value to its normal state; the dismissed
        // event is not touched.
        this.dismissing.setValue(Boolean.FALSE);
        this.ecManager.trackEvent("usage_stats", "dashboard", "dismissed_no");
    }

    public final LiveData<String> getDemandScansText() {
        return this.demandScansText;
    }

    public final LiveData<String> getInstallScansText() {
        return this.installScansText;
    }

    public final LiveData<String> getTotalScansText() {
        return this.totalScansText;
    }

    /**
     * Recomputed on each call, not observed. Shown (0) only if the report is unseen, has a
     * positive generation time and is under 72 hours old. Example: generated at time T, a call at
     * T plus 71 hours returns 0, and one at T plus 72 hours returns 8.
     */
    public final int getReportsVisibility() {
        long lastReportTime = this.reportsRepository.lastGeneratedTime();
        boolean reportsDismissed = this.reportsRepository.isAlreadySeen();
        if (reportsDismissed || lastReportTime <= 0 || System.currentTimeMillis() >= lastReportTime + TimeUnit.HOURS.toMillis(72)) {
            return 8;
        }
        return 0;
    }

    public final void openReports() {
        Bundle reportArgs = new Bundle();
        reportArgs.putString("source", "usage_stats");
        // Navigation request through the shared screens repository, tagged with this card as its
        // source.
        ScreensRepository.Companion.getInstance().pushTag("REPORTS", reportArgs);
    }

    /**
     * Only the default description is passed through Phrase to fill the company-name placeholder;
     * any other id is returned as the plain, unformatted string.
     */
    public final String getDescription(Context context, int id) {
        String description;
        Intrinsics.checkNotNullParameter(context, "context");
        if (id == R.string.usage_statistics_card_description) {
            description = Phrase.from(context.getString(id)).put("company_name", context.getString(R.string.company_name)).format().toString();
        } else {
            description = context.getString(id);
            Intrinsics.checkNotNullExpressionValue(description, "context.getString(id)");
        }
        return description;
    }

    /**
     * Ignores the emitted value and recomputes the total from both sources.
     */
    final class InstallScansObserver extends Lambda implements Function1 {
        InstallScansObserver() {
            super(1);
        }

        public final void onScansChanged(Integer num) {
            UsageStatsViewModel.this.updateTotal();
        }

        @Override
        public Object invoke(Object obj) {
            onScansChanged((Integer) obj);
            return Unit.INSTANCE;
        }
    }

    /**
     * Same as InstallScansObserver, but registered on the session count.
     */
    final class DemandScansObserver extends Lambda implements Function1 {
        DemandScansObserver() {
            super(1);
        }

        public final void onScansChanged(Integer num) {
            UsageStatsViewModel.this.updateTotal();
        }

        @Override
        public Object invoke(Object obj) {
            onScansChanged((Integer) obj);
            return Unit.INSTANCE;
        }
    }

    /**
     * Only one factory exists at a time, so the first getOrCreate caller's counter and tracker
     * serve every later view model until clearInstance().
     */
    public static final class UsageStatsViewModelFactory implements ViewModelProvider.Factory {
        public static final Holder holder = new Holder();
        private static volatile UsageStatsViewModelFactory instance;
        private final AnalyticsTracker karma;
        private final InteractionCounter repository;

        private UsageStatsViewModelFactory(InteractionCounter interactionCounter, AnalyticsTracker analyticsTracker) {
            this.repository = interactionCounter;
            this.karma = analyticsTracker;
        }

        public static final class Holder {
            private Holder() {
            }

            private final UsageStatsViewModelFactory getInstance() {
                return UsageStatsViewModelFactory.instance;
            }

            private final void setInstance(UsageStatsViewModelFactory usageStatsViewModelFactory) {
                UsageStatsViewModelFactory.instance = usageStatsViewModelFactory;
            }

            /**
             * Double-checked locking: once the instance is set, the unlocked read is enough, and
             * the re-read inside the lock stops two threads that both passed the first check from
             * each creating a factory. The volatile field makes the published instance visible
             * across threads.
             */
            public final UsageStatsViewModelFactory getOrCreate(InteractionCounter interactionCounter, AnalyticsTracker analyticsTracker) {
                Intrinsics.checkNotNullParameter(interactionCounter, "repository");
                Intrinsics.checkNotNullParameter(analyticsTracker, "karma");
                UsageStatsViewModelFactory factory = getInstance();
                if (factory == null) {
                    synchronized (this) {
                        factory = getInstance();
                        if (factory == null) {
                            factory = new UsageStatsViewModelFactory(interactionCounter, analyticsTracker);
                            setInstance(factory);
                        }
                    }
                }
                return factory;
            }

            /**
             * Drops the singleton so the next getOrCreate builds a new factory from its arguments;
             * view models already created keep their own references.
             */
            public final void clearInstance() {
                if (getInstance() != null) {
                    synchronized (this) {
                        setInstance(null);
                    }
                }
            }
        }

        @Override
        public <T extends ViewModel> T create(Class<T> cls) {
            Intrinsics.checkNotNullParameter(cls, "modelClass");
            // isAssignableFrom accepts UsageStatsViewModel or any of its supertypes, such as
            // ViewModel; any other class throws.
            if (cls.isAssignableFrom(UsageStatsViewModel.class)) {
                ReportsRepository reportsRepository = AppServices.getReportsRepository();
                Intrinsics.checkNotNullExpressionValue(reportsRepository, "getReportsRepository()");
                return (T) new UsageStatsViewModel(this.repository, reportsRepository, this.karma);
            }
            throw new IllegalArgumentException("Unknown ViewModel class: " + cls.getName());
        }

        @Override
        public ViewModel create(Class modelClass, CreationExtras extras) {
            // The creation extras are ignored, so both creation paths give the same result.
            return create(modelClass);
        }
    }
}
