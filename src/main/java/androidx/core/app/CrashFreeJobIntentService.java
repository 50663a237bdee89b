package androidx.core.app;

/**
 * A JobIntentService whose work queue survives the system dropping a job's work item: a
 * SecurityException while taking the next item (the job was cancelled under it) ends the work
 * instead of crashing the process.
 */
public abstract class CrashFreeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
