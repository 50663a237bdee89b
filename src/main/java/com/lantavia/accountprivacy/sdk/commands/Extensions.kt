/*
 * Builders that fill a fresh Account or Leak from the given values. The receiver is never read:
 * createAccount can be called on a null Account?, and createLeak leaves its receiver unchanged.
 */
package com.lantavia.accountprivacy.sdk.commands

fun Account?.createAccount(
    email: String?,
    confirmed: Boolean,
    leaks: List<Leak>?,
    isAccountAdded: Boolean?
): Account {
    val acc = Account()
    acc.email = email
    acc.confirmed = confirmed
    acc.leaks = leaks
    acc.isAccountAdded = isAccountAdded
    return acc
}

fun Leak.createLeak(
    name: String?,
    email: String?,
    timestamp: Long?,
    info: Collection<String>?,
    solved: Int?
): Leak {
    val leak = Leak()
    leak.name = name
    leak.email = email
    leak.timestamp = timestamp
    leak.info = info
    leak.solved = solved
    return leak
}
