package app.migration

import db.Database

/**
 * Unlike VersionedMigration, this carries no version range.
 */
interface Migration {
    // Does nothing unless overridden.
    fun perform(db: Database) {
    }
}
