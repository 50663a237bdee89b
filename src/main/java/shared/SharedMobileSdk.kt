package shared

import android.content.Context
import app.ralvorio.CloudQuery
import velroro.SharedCloudComm

/**
 * Sets up the shared cloud client (velroro) the management SDK's requests go through: the cloud
 * client id and the app's user agent (its server is DispatchSettings' default_server setting).
 */
object SharedMobileSdk {

    fun initialize(context: Context, cloudClientId: String) {
        SharedCloudComm.init(cloudClientId, CloudQuery.getUserAgent(context))
    }
}
