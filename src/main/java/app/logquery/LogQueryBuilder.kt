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

		val platrs = malwareFormats.indices.map {


			val resid = malwareFormats[it]

			// Get string
			val origString = context.getString(resid)

			// A format like "A %d B" yields the LIKE patterns "A %" and "% B", which must both
			// match.
			if (origString.indexOf("%d") != -1) {
				// Split around the single "%d" placeholder
				val idx1 = origString.indexOf("%d")
				val href1 = origString.substring(0, idx1)
				val href1b = origString.substring(idx1 + 2)
				listOf("$href1%", "%$href1b")
			} else if (origString.indexOf("%1\$d") != -1) {
				// Split around the "%1\$d" and "%2\$d" placeholders
				val idx2 = origString.indexOf("%1\$d")
				// Assumes "%1$d" comes before "%2$d"; if not, substring throws.
				val idx3 = origString.indexOf("%2\$d")
				val href2 = origString.substring(0, idx2)
				val href3 = origString.substring(idx2 + 4, idx3)
				val href3b = origString.substring(idx3 + 4)
				listOf("$href2%", "%$href3%", "%$href3b")

			} else {
				// With no placeholder the whole string is one pattern, so a literal % or _ in it
				// still acts as a wildcard.
				listOf(origString)
			}

		}

		return buildLikeQuery(platrs).let { StatsLogger.countEvents(it.first, it.second) }
	}

	private fun countScanOnInstallFormats(context: Context): Int {
		val formats = arrayOf(
			R.string.ScanOnInstallService_log_OnInstall_clean,
			R.string.ScanOnInstallService_log_OnInstall_adware,
			R.string.ScanOnInstallService_log_OnInstall_aggressive_adware,
			R.string.ScanOnInstallService_log_OnInstall_malicious,
			R.string.ScanOnInstallService_log_OnInstall_pua
		)

		val platrs = formats.indices.map {
			val formatstr = context.getString(formats[it])

			// Every format must contain "%s"; with -1 here, substring throws.
			val idx1 = formatstr.indexOf("%s")

			val href1 = formatstr.substring(0, idx1)
			val href1b = formatstr.substring(idx1 + 2)
			listOf("$href1%", "%$href1b")

		}

		return buildLikeQuery(platrs).let { StatsLogger.countEvents(it.first, it.second) }


	}

	/**
	 * Arguments are added in the same order as their placeholders. An empty list gives an empty
	 * query.
	 */
	private fun buildLikeQuery(platrs: List<List<String>>): Pair<String, Array<String>> {
		// Build LIKE query string
		// (DATA LIKE ? AND DATA LIKE ?) OR (DATA LIKE ?)
		val query = StringBuilder()

		val argList = mutableListOf<String>()

		for (pcl in platrs) {
			query.append("(")
			query.append("DATA LIKE ?")
			for (i in 1 until pcl.size) {
				query.append(" AND ")
				query.append("DATA LIKE ?")
			}
			query.append(")")
			query.append(" OR ")

			argList.addAll(pcl)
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
		// Order matters to callers: first the scan-on-install count, then the malware count.
		return Pair(
			countScanOnInstallFormats(context),
			countMalwareLogFormats(context)
		)
	}

}
