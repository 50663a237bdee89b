/*
 * Holds the account name, which may be null, and the email that AccountApi returns.
 */
package app.account2

class AccountInfo(
	val name: String?,
	val email: String
)
