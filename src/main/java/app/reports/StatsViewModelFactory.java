package app.reports;

import androidx.lifecycle.u_2;

import com.lantavia.security.reports.ReportsRepository;

public final class StatsViewModelFactory extends u_2.c_2 {

    private final ReportsRepository repository;

    public StatsViewModelFactory(ReportsRepository repository) {
        super();
        this.repository = repository;
    }

    /**
     * Always returns a ReportsViewModel, whatever modelClass is requested; the cast is unchecked.
     */
    @Override
    public <T extends androidx.lifecycle.s_2> T a(Class<T> modelClass) {
        return (T) (new ReportsViewModel(repository, gk.x0_2.a()));
    }
}
