package com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands

import android.app.Activity
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.*
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

// Stand for a feature that is not part of this build: it resolves no call.

class FakeAccountPrivacyRepositoryImpl : AccountPrivacyRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeAppAnomalyRepositoryImpl : AppAnomalyRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeAppLockRepositoryImpl : AppLockRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeBelbeDexRepositoryImpl : BelbeDexRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeDigitalIdentityProtectionRepositoryImpl : DigitalIdentityProtectionRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeManagementRepositoryImpl : ManagementRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeValdeNorRepositoryImpl : ValdeNorRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeWebSecurityRepositoryImpl : WebSecurityRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeZenlaVexRepositoryImpl : ZenlaVexRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
}

class FakeAntiTheftRepositoryImpl : AntiTheftRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean = false
}

class FakeFentaRelRepositoryImpl : FentaRelRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean = false
}

class FakeParentalControlRepositoryImpl : ParentalControlRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean = false
}

class FakeVpnFeatureRepositoryImpl : VpnFeatureRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean = false
}

class FakeAntimalwareRepositoryImpl : AntimalwareRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, externalScope: CoroutineScope): Boolean = false
}
