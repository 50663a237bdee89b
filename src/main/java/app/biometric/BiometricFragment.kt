/*
 * Shows a biometric prompt whose visibility follows the shared shouldShowPrompt flag in
 * BiometricsStateHolder. The prompt is built once in onCreate. Once the view exists, a true flag
 * starts authentication and a false flag cancels it. AuthCallback writes results back into the
 * same holder: a retry count on failure or success, and a false flag on error. onDestroy also
 * clears the flag, and a configuration change removes the fragment instead of keeping it.
 */
package app.biometric

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.lock2.AppLockManager
import app.lock2.BiometricsStateHolder
import app.lock2.BiometricsUtils
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.chilisecurity.security.R

class BiometricFragment : Fragment() {

    /**
     * Null until onCreate, or when createPrompt got no context; authenticate then does nothing
     * because of the safe call.
     */
    private var prompt: BiometricPrompt? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.biometric_fragment, container, false)
    }

    fun createPrompt(context: Context?): BiometricPrompt? {
        if (context == null) {
            return null
        }
        // Callbacks from the prompt run on the main thread, the same thread the LiveData observer
        // uses.
        val executor = ContextCompat.getMainExecutor(context)
        val callback = AuthCallback()
        return BiometricPrompt(this, executor, callback)
    }

    fun authenticate(context: Context?) {
        if (context == null) {
            return
        }
        val promptInfo = BiometricsUtils.buildPromptInfo()
        prompt?.authenticate(promptInfo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so no prompt is started or cancelled after the view is
        // destroyed.
        BiometricsStateHolder.getInstance().shouldShowPrompt.observe(viewLifecycleOwner) { status ->
            if (status) {
                this.authenticate(requireContext())
            } else {
                this.prompt?.cancelAuthentication()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The removal is committed before super runs; with no attached activity the fragment is
        // not removed.
        activity?.supportFragmentManager?.apply {
            beginTransaction()?.remove(this@BiometricFragment)?.commit()
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prompt = createPrompt(requireContext())
    }

    override fun onDestroy() {
        // LiveData hands its last value to new observers, so clearing it here stops a later
        // fragment from prompting at once.
        BiometricsStateHolder.getInstance().setShouldShowPrompt(false)
        super.onDestroy()
    }

    class AuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)

            // Only the two lockout errors set AppLockManager flags. Every error then ends the session.
            when (errorCode) {
                BiometricPrompt.ERROR_LOCKOUT -> {
                    AppLockManager.requireInstance().setWifiTrustEnabled(true)
                }
                BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                    AppLockManager.requireInstance().setBluetoothTrusted(true)
                }
            }

            BiometricsStateHolder.getInstance().setShouldShowPrompt(false)
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            // A failure sets the count to 3 and a success sets it to 1; neither path clears
            // shouldShowPrompt.
            BiometricsStateHolder.getInstance().setRetryCount(3)
        }

        override fun onAuthenticationSucceeded(
            result: BiometricPrompt.AuthenticationResult
        ) {
            super.onAuthenticationSucceeded(result)
            BiometricsStateHolder.getInstance().setRetryCount(1)
        }
    }
}
