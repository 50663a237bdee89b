package com.lantavia.evrovio.management.bridge.repository.commands

import com.lantavia.evrovio.bridge.sdkmodules.model.error.ManagementErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ManagementRepository
import com.lantavia.evrovio.model.method.commands.ManagementMethods
import gq.h_2
import gq.i_2
import rn.u_2
import x5.a_2

class ManagementRepositoryImpl(
    private val service: a_2,
    private val moshi: u_2,
    private val errorCodeResolver: ManagementErrorCodeResolver
) : ManagementRepository {
    /**
     * fromString runs for every call, but the when has only an else branch, so this always returns
     * false and never touches result.
     */
    override fun resolveMethodCall(call: h_2, result: i_2.d_2): Boolean {
        val method: ManagementMethods = ManagementMethods.fromString(call.a)
        return when (method) {
            else -> false
        }
    }
}
