package app.migration

import db.Database

abstract class VersionedMigration(
    @JvmField val startVersion: Int,
    @JvmField val endVersion: Int
) {
    abstract fun migrate(db: Database)
}
