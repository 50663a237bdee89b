package antitheft

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppServices
import app.cards3.ResourceTextFormatter
import app.dashboard2.PermissionDialog
import app.ui.binding.IntroDialogBinding
import com.bd.android.connect.login.ConnectLoginHelper
import com.bd.android.shared.SharedUtils
import com.chilisecurity.security.R
import com.lantavia.security.AppConfig
import com.lantavia.security.material.ScreensRepository
import fentarel.ConsumableEvent

/**
 * Anti-theft's setup dialog, shown by the anti-theft screen until anti-theft is set up: one step at
 * a time (AntiTheftViewModel) it sends the user to turn anti-theft on, make the app a device
 * administrator, set a screen lock or the app PIN and allow snap photo. Whether it may ask for the
 * screen lock and snap photo is what the screen left in the settings. When done it tells the
 * screen (request code 5674) and closes.
 */
class DeviceLockFragment : DialogFragment() {
    private lateinit var viewModel: AntiTheftViewModel
    private var binding: IntroDialogBinding? = null
    private var cameraRationaleShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = AppServices.getSettings()
        viewModel = ViewModelProvider(
            this,
            AntiTheftViewModel.ViewModelFactory(settings.isNeedDeviceLockDialog, settings.isNeedSPhotoDialog, ResourceTextFormatter())
        ).get(AntiTheftViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = IntroDialogBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.setDialogModel(viewModel)
        viewModel.events.observe(viewLifecycleOwner) { handleEvent(it) }
        binding.commonIntro?.setPinNumber?.setOnEditorActionListener { _, actionId, event ->
            val done = actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
            if (done) viewModel.onPrimaryClick()
            done
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // the step as things now are, e.g. back from a settings screen
        viewModel.refreshState(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    // action: 0 hide keyboard, 1 PIN set, 2 done, 3 show error, 4 camera permission, 5 turn
    // anti-theft on (the subscription), 6 device administrator, 7 screen lock
    private fun handleEvent(consumableEvent: ConsumableEvent<AtConfigureEvent>) {
        if (consumableEvent.isConsumed) {
            return
        }
        val event = consumableEvent.consume()
        when (event.action) {
            0 -> binding?.root?.let {
                (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, 0)
            }
            1 -> SharedUtils.sendAppPinAsync(
                requireContext(), event.typedPass, AppConfig.fullConnectAppId,
                ConnectLoginHelper.buildLoginParams(AppConfig.fullConnectAppId)
            )
            2 -> finishWithResult()
            3 -> binding?.commonIntro?.til?.error = getString(event.errorStringId)
            4 -> requestCameraPermission(event.requestPermission)
            5 -> {
                dismiss()
                ScreensRepository.instance.pushTag("ACCOUNT_INFO", Bundle())
            }
            6 -> PermissionStates.handleActivityResult(requireActivity())
            7 -> startActivity(Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD))
        }
    }

    private fun finishWithResult() {
        (parentFragment ?: targetFragment)?.onActivityResult(TARGET_REQ, Activity.RESULT_OK, null)
        dismiss()
    }

    private fun requestCameraPermission(requestPermission: Boolean) {
        // without a rationale answer the rationale is shown first
        if (!requestPermission && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            PermissionDialog.showWithTarget(parentFragmentManager, R.string.perm_camera_content, 0, false, CAMERA_REQUEST_CODE, this)
            cameraRationaleShown = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            requestCameraPermission(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != CAMERA_REQUEST_CODE || permissions.isEmpty() || grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // snap photo is turned on with the permission, and the next step follows
            viewModel.refreshState(true)
        } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
            if (!cameraRationaleShown) {
                PermissionDialog.showWithTarget(parentFragmentManager, R.string.perm_camera_descriptive_content, R.string.perm_camera_toast, true, CAMERA_REQUEST_CODE, this)
            }
            cameraRationaleShown = false
        }
    }

    companion object {
        private const val CAMERA_REQUEST_CODE = 4445
        private const val TARGET_REQ = 5674
    }
}
