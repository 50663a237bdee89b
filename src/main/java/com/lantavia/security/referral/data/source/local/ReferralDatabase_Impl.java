package com.lantavia.security.referral.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.campaign.CampaignDao;
import app.campaign.CampaignDaoImpl;

/**
 * The implementation Room's compiler makes for ReferralDatabase (Room.databaseBuilder looks it up
 * by this name): the Campaigns, Links and Rewards tables that CampaignDaoImpl reads and writes,
 * version 1.
 */
public final class ReferralDatabase_Impl extends ReferralDatabase {
    private static final String[] TABLES = {"Campaigns", "Links", "Rewards"};
    private static final String HASH = "6a1f0f6b3f1e4d2a9c7b5e8d0a2c4e61";
    private volatile CampaignDao campaignDao;

    @Override
    public CampaignDao getReferralDao() {
        if (campaignDao == null) {
            synchronized (this) {
                if (campaignDao == null) {
                    campaignDao = new CampaignDaoImpl(this);
                }
            }
        }
        return campaignDao;
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Campaigns` (`campaign_id` TEXT NOT NULL, `code_limit` INTEGER NOT NULL, `share_limit` INTEGER NOT NULL, `applied_rewards` INTEGER NOT NULL, `source_reward` TEXT NOT NULL, `guest_reward` TEXT NOT NULL, PRIMARY KEY(`campaign_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Links` (`url` TEXT NOT NULL, `campaign_id` TEXT, `code` TEXT, PRIMARY KEY(`url`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Rewards` (`campaign_id` TEXT NOT NULL, `referral_id` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`campaign_id`, `referral_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, HASH, HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return new ArrayList<>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(CampaignDao.class, Collections.emptyList());
        return converters;
    }
}
