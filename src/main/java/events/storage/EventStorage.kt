/*
 * Lazily builds a Room database and the repositories over it, once per process, on first request.
 * A call to getEventsRepository drives the whole chain: the events repository wraps the stats
 * repository, which combines the database's event DAO with a preferences DataStore. The database
 * needs EvroVioProvider.context to be set beforehand. Each lazy uses Kotlin's default synchronized
 * mode, so concurrent first calls still build one instance.
 */
package events.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.room.Room
import app.valdenor.ValdeNorManager
import com.lantavia.valdenor.sdk.database.MaliciousEventsDatabase
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import repository2.Repository
import repository2.RepositoryImpl

object EventStorage {
  private val databaseLazy = lazy { createDatabase() }

  private val statsDaoLazy = lazy { createStatsDao() }

  /**
   * Declared once at object level so that a single DataStore instance serves the stats_data_store
   * file.
   */
  private val Context.statsDataStore: DataStore<Preferences> by
      preferencesDataStore(
          name = "stats_data_store",
      )

  private val statsRepositoryLazy = lazy { createStatsRepository() }

  private val eventsRepositoryLazy = lazy { createEventsRepository() }

  private fun getStatsDao() = statsDaoLazy.value

  private fun getStatsRepository(): Repository = statsRepositoryLazy.value

  fun getDatabase() = databaseLazy.value

  fun getEventsRepository() = eventsRepositoryLazy.value

  /**
   * EvroVioProvider.context must be set before first use, or this throws NullPointerException.
   */
  private fun createDatabase() =
      Room.databaseBuilder(
              EvroVioProvider.context!!,
              MaliciousEventsDatabase::class.java,
              "malicious_events_database",
          )
          .build()

  private fun createStatsDao() = getDatabase().getEventDao()

  private fun createStatsRepository() =
      RepositoryImpl(
          getStatsDao(),
          EvroVioProvider.context!!.statsDataStore,
      )

  private fun createEventsRepository() = ValdeNorManager(getStatsRepository())
}
