/*
 * Exposes the activity-log events held by ActivityLogRepository to the UI. The LiveData is taken
 * from the repository once at construction, so loadEvents only has to start a repository load and
 * new results reach observers through it. onCleared cancels any load still running.
 */
package app.reports;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.LinkedList;

public final class EventsViewModel extends ViewModel {

    private final ActivityLogRepository repository;
    private final StringProvider stringProvider;
    private final LiveData<LinkedList<BdEvent>> events;

    @Override
    protected void onCleared() {
        super.onCleared();
        repository.cancelLoad();
    }

    public final LiveData<LinkedList<BdEvent>> getEvents() {
        return events;
    }

    public final void loadEvents() {
        // The call is skipped while a load is running, so repeated calls do not start overlapping
        // loads.
        if (!repository.isLoading()) {
            repository.loadEvents(stringProvider);
        }
    }

    public EventsViewModel(ActivityLogRepository mRepository, StringProvider stringProvider) {
        super();
        this.repository = mRepository;
        this.stringProvider = stringProvider;
        events = mRepository.getEvents();
    }

    public static final class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final ActivityLogRepository repository;
        private final StringProvider stringProvider;

        public ViewModelFactory(ActivityLogRepository repository, StringProvider stringProvider) {
            super();
            this.repository = repository;
            this.stringProvider = stringProvider;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds an EventsViewModel, so this factory only suits
            // requests for that class.
            return (T) new EventsViewModel(this.repository, this.stringProvider);
        }
    }
}
