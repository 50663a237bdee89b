/*
 * Counts logged events whose DATA text matches localized log message formats, and returns the
 * scan-on-install count and the malware count as a pair. Each format string is cut at its
 * placeholders into SQL LIKE patterns. buildLikeQuery joins those patterns into one parameterized
 * clause, and StatsLogger.countEvents runs it.
 */
package app.logquery

import android.content.Context
import app.stats2.StatsLogger
import com.chilisecurity.security.R

object LogQueryBuilder {
	private fun countMalwareLogFormats(context: Context): Int {
		val malwareFormats = arrayOf(

			R.string.MalwareActivity_log_formatNN,
			R.string.MalwareActivity_log_formatN1,
			R.string.MalwareActivity_log_format1N,
			R.string.MalwareActivity_log_format11,
		)

		val likePatterns = malwareFormats.indices.map {


			val resid = malwareFormats[it]

			// Get string
			val origString = context.getString(resid)

			// A single %d yields a prefix pattern and a suffix pattern that must both match; for
			// example, "Found %d items" gives "Found %" and "% items".
			if (origString.indexOf("%d") != -1) {
				// Split around the single "%d" placeholder
				val placeholderIndex = origString.indexOf("%d")
				val prefix = origString.substring(0, placeholderIndex)
				val suffix = origString.substring(placeholderIndex + 2)
				listOf("$prefix%", "%$suffix")
			} else if (origString.indexOf("%1\$d") != -1) {
				// Split around the "%1\$d" and "%2\$d" placeholders
				val firstIndex = origString.indexOf("%1\$d")
				val secondIndex = origString.indexOf("%2\$d")
				val prefix = origString.substring(0, firstIndex)
				// Positional placeholders are four characters long, so +4 skips them, and the text
				// between them becomes a third pattern.
				val middle = origString.substring(firstIndex + 4, secondIndex)
				val suffix = origString.substring(secondIndex + 4)
				listOf("$prefix%", "%$middle%", "%$suffix")

			} else {
				// With no placeholder, the text is a LIKE pattern without wildcards, so it matches
				// only that exact text.
				listOf(origString)
			}

		}

		return buildLikeQuery(likePatterns).let { StatsLogger.countEvents(it.first, it.second) }
	}

	private fun countScanOnInstallFormats(context: Context): Int {
		val formats = arrayOf(
			R.string.ScanOnInstallService_log_OnInstall_clean,
			R.string.ScanOnInstallService_log_OnInstall_adware,
			R.string.ScanOnInstallService_log_OnInstall_aggressive_adware,
			R.string.ScanOnInstallService_log_OnInstall_malicious,
			R.string.ScanOnInstallService_log_OnInstall_pua
		)

		val likePatterns = formats.indices.map {
			val formatstr = context.getString(formats[it])

			// Each format is split around its single %s in the same way as a single %d, producing
			// a prefix pattern and a suffix pattern.
			val placeholderIndex = formatstr.indexOf("%s")

			val prefix = formatstr.substring(0, placeholderIndex)
			val suffix = formatstr.substring(placeholderIndex + 2)
			listOf("$prefix%", "%$suffix")

		}

		return buildLikeQuery(likePatterns).let { StatsLogger.countEvents(it.first, it.second) }


	}

	/**
	 * Each inner list becomes an AND-ed group and the groups are OR-ed, while the arguments are
	 * flattened in the same order; for example, [[a%, %b], [c]] binds a%, %b, c to the three
	 * placeholders.
	 */
	private fun buildLikeQuery(likePatterns: List<List<String>>): Pair<String, Array<String>> {
		// Build LIKE query string
		// (DATA LIKE ? AND DATA LIKE ?) OR (DATA LIKE ?)
		val query = StringBuilder()

		val argList = mutableListOf<String>()

		for (patterns in likePatterns) {
			query.append("(")
			query.append("DATA LIKE ?")
			for (i in 1 until patterns.size) {
				query.append(" AND ")
				query.append("DATA LIKE ?")
			}
			query.append(")")
			query.append(" OR ")

			argList.addAll(patterns)
		}

		// Remove trailing OR due to loop
		val q = query.removeSuffix(" OR ").toString()

		return Pair(
			q,
			argList.toTypedArray()
		)
	}

	@JvmStatic
	fun getLogCounts(context: Context): Pair<Int, Int> {
		return Pair(
			countScanOnInstallFormats(context),
			countMalwareLogFormats(context)
		)
	}

}
