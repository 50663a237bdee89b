/*
 * Pairs a database migrate step with the schema versions it spans.
 */
package app.migration

import androidx.sqlite.db.SupportSQLiteDatabase

abstract class VersionedMigration(
    @JvmField val startVersion: Int,
    @JvmField val endVersion: Int
) {
    abstract fun migrate(db: SupportSQLiteDatabase)
}
