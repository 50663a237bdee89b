/*
 * Declares a logger tag and two extension properties on Constraints<androidx.work.c_2.a_2>. Each
 * property calls Constraints.set with a value from androidx.work.c_2.a_2.
 */
package app.constraints

import constraints.Constraints
import work.Logger

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

val Constraints<androidx.work.c_2.a_2>.isNotRoaming get() = matchesNotRoaming()

val Constraints<androidx.work.c_2.a_2>.isUnmetered get() = matchesUnmetered()

private fun Constraints<androidx.work.c_2.a_2>.matchesNotRoaming() = set(androidx.work.c_2.a_2.a())
private fun Constraints<androidx.work.c_2.a_2>.matchesUnmetered() = set(androidx.work.c_2.a_2.d())
