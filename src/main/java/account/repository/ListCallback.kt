package account.repository

import com.lantavia.accountprivacy.sdk.commands.Account

/**
 * Receives the status code of a listing with the repository's account list.
 */
interface ListCallback {
    fun onResult(resultCode: Int, accounts: MutableList<Account>)
}
