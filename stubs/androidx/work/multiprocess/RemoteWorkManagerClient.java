// Stand-in for work-multiprocess's androidx.work.multiprocess.RemoteWorkManagerClient (the library is
// not served). WorkManagerImpl.getRemoteWorkManager() loads this class by name; here the calls run in
// this process, on the WorkManager it is given, instead of going to a RemoteWorkManagerService.
package androidx.work.multiprocess;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkQuery;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkForegroundUpdater;
import androidx.work.impl.utils.WorkProgressUpdater;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.UUID;

public class RemoteWorkManagerClient extends RemoteWorkManager {
    private final Context mContext;
    private final WorkManagerImpl mWorkManager;

    public RemoteWorkManagerClient(Context context, WorkManagerImpl workManager) {
        mContext = context.getApplicationContext();
        mWorkManager = workManager;
    }

    private static ListenableFuture<Void> done(Operation operation) {
        return Futures.transform(operation.getResult(), state -> null, MoreExecutors.directExecutor());
    }

    @Override
    public ListenableFuture<Void> enqueue(WorkRequest request) {
        return done(mWorkManager.enqueue(request));
    }

    @Override
    public ListenableFuture<Void> enqueue(List<WorkRequest> requests) {
        return done(mWorkManager.enqueue(requests));
    }

    @Override
    public ListenableFuture<Void> enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy,
            List<OneTimeWorkRequest> work) {
        return done(mWorkManager.enqueueUniqueWork(uniqueWorkName, policy, work));
    }

    @Override
    public ListenableFuture<Void> enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy,
            PeriodicWorkRequest periodicWork) {
        return done(mWorkManager.enqueueUniquePeriodicWork(uniqueWorkName, policy, periodicWork));
    }

    @Override
    public RemoteWorkContinuation beginWith(List<OneTimeWorkRequest> work) {
        throw new UnsupportedOperationException("beginWith is not used by the program");
    }

    @Override
    public RemoteWorkContinuation beginUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy,
            List<OneTimeWorkRequest> work) {
        throw new UnsupportedOperationException("beginUniqueWork is not used by the program");
    }

    @Override
    public ListenableFuture<Void> enqueue(WorkContinuation continuation) {
        return done(continuation.enqueue());
    }

    @Override
    public ListenableFuture<Void> cancelWorkById(UUID id) {
        return done(mWorkManager.cancelWorkById(id));
    }

    @Override
    public ListenableFuture<Void> cancelAllWorkByTag(String tag) {
        return done(mWorkManager.cancelAllWorkByTag(tag));
    }

    @Override
    public ListenableFuture<Void> cancelUniqueWork(String uniqueWorkName) {
        return done(mWorkManager.cancelUniqueWork(uniqueWorkName));
    }

    @Override
    public ListenableFuture<Void> cancelAllWork() {
        return done(mWorkManager.cancelAllWork());
    }

    @Override
    public ListenableFuture<List<WorkInfo>> getWorkInfos(WorkQuery workQuery) {
        return mWorkManager.getWorkInfos(workQuery);
    }

    @Override
    public ListenableFuture<Void> setProgress(UUID id, Data data) {
        return new WorkProgressUpdater(mWorkManager.getWorkDatabase(), mWorkManager.getWorkTaskExecutor())
                .updateProgress(mContext, id, data);
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(String id, ForegroundInfo foregroundInfo) {
        return new WorkForegroundUpdater(mWorkManager.getWorkDatabase(), mWorkManager.getProcessor(),
                mWorkManager.getWorkTaskExecutor()).setForegroundAsync(mContext, UUID.fromString(id), foregroundInfo);
    }
}
