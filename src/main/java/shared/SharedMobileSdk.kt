package shared

import android.content.Context
import app.dispatch2.DispatchSettings
import app.ralvorio.CloudQuery
import com.chilisecurity.security.R
import velroro.SharedCloudComm

/**
 * Sets up the shared cloud client (velroro) the management SDK's requests go through: its server
 * (the NIMBUS_TARGET setting), the cloud client id and the app's user agent.
 */
object SharedMobileSdk {

    fun initialize(context: Context, cloudClientId: String) {
        DispatchSettings.serverUrl = context.getString(R.string.NIMBUS_TARGET)
        SharedCloudComm.init(cloudClientId, CloudQuery.getUserAgent(context))
    }
}
