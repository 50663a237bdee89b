package app.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Unlike VersionedMigration, this carries no version range.
 */
interface Migration {
    // Does nothing unless overridden.
    fun perform(db: SupportSQLiteDatabase) {
    }
}
