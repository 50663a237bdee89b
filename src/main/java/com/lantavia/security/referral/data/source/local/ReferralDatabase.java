/*
 * Room database stored as "Referral.db" that exposes the campaign DAO and is built lazily as one
 * shared instance. Companion.getInstance uses double-checked locking on the class, together with
 * the volatile field, so concurrent first callers build the database only once.
 */
package com.lantavia.security.referral.data.source.local;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.campaign.CampaignDao;

public abstract class ReferralDatabase extends RoomDatabase {
    /**
     * Volatile so that a thread on the unlocked fast path sees a fully built database once another
     * thread has assigned it.
     */
    private static volatile ReferralDatabase instance;
    public static final Companion Companion = new Companion();

    public abstract CampaignDao getReferralDao();

    private static ReferralDatabase buildDatabase(Context context) {
        // The application context is used so the database never keeps the caller's component
        // alive.
        return Room.databaseBuilder(context.getApplicationContext(), ReferralDatabase.class, "Referral.db").build();
    }

    public static final class Companion  {
        private Companion() {}

        public final ReferralDatabase getInstance(Context context) {
            // Once the database is built, calls return it from here without taking the lock.
            if (ReferralDatabase.getInstance() == null) {
                synchronized (ReferralDatabase.class) {
                    // another thread may have built the database while this one waited for the lock
                    if (ReferralDatabase.getInstance() == null) {
                        ReferralDatabase newInstance = ReferralDatabase.buildDatabase(context);
                        ReferralDatabase.setInstance(newInstance);
                    }
                }
            }

            return ReferralDatabase.getInstance();
        }
    }

    public static ReferralDatabase getInstance() {
        return instance;
    }

    /**
     * Public and unlocked: whatever is set here is what Companion.getInstance returns afterwards.
     */
    public static void setInstance(ReferralDatabase database) {
        instance = database;
    }
}
