/*
 * Builds a ReportsViewModel with the given repository and the Default coroutine dispatcher for
 * every request. modelClass is ignored, so the factory only suits requests for that view model.
 */
package app.reports;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlinx.coroutines.Dispatchers;

import com.lantavia.security.reports.ReportsRepository;

public final class StatsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final ReportsRepository repository;

    public StatsViewModelFactory(ReportsRepository repository) {
        super();
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) (new ReportsViewModel(repository, Dispatchers.getDefault()));
    }
}
