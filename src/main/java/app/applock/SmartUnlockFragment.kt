/*
 * Shows a dialog that turns smart unlock on or off and lists Wi-Fi networks kept by
 * appLockManager, so the user can trust or remove them. onResume reads the TCW and
 * location-permission state, sets the switch and puts either a description or a location-error
 * header on the list. Switch changes, the confirm dialog, the permission request and a trip to app
 * settings then run through onActivityResult, onRequestPermissionsResult and back into onResume.
 * trustedWifis is shared with the WifiAdapter and rebuilt in place by refreshTrustedWifis. A bound
 * SmartUnlockServiceReceiver, usable only once its connection callback has fired, is told to
 * enable, disable or record a newly trusted network.
 */
package app.applock

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import antitheft.ModuleAccessGate
import antitheft.PermissionStates
import app.applock.WifiAdapter.WifiNetwork
import app.attrs.AppServices
import app.lock2.AppLockApi
import app.dialogs2.ConfirmDialogFragment
import app.notifications.ProtectionStatusReport
import time.Clock
import app.ui.binding.FragmentSmartUnlockBinding
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.lantavia.applock.sdk.AppLockManager
import com.lantavia.security.applock.SmartUnlockServiceReceiver
import com.lantavia.security.ec.AnalyticsTracker
import com.chilisecurity.security.R
import org.json.JSONArray
import org.json.JSONException
import java.text.Collator

/**
 * Acts as its own switch and row-click listener. binding is set only between onCreateView and
 * onDestroyView, so every binding!! call assumes it runs inside that window.
 */
class SmartUnlockFragment : DialogFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var appLockManager: AppLockManager
    private lateinit var passwordChecker: ModuleAccessGate
    /**
     * The same list object is handed to WifiAdapter in onCreateView. It is only ever cleared and
     * refilled, never replaced, so notifyDataSetChanged is enough to redraw it.
     */
    private var trustedWifis: MutableList<WifiNetwork> = ArrayList()
    private lateinit var trustedListAdapter: WifiAdapter
    /**
     * Captured in each onResume; onActionButtonClick checks it to decide whether row 0 toggles
     * trust for the connected network.
     */
    private var currentWifi: WifiInfo? = null
    /**
     * At most one of descriptionView and errorView is attached as a list header. A non-null field
     * means that header is in place, which stops onResume from adding it again.
     */
    private var descriptionView: View? = null
    private var errorView: View? = null
    /**
     * Set by openAppSettings; onResume checks it on return from settings to finish enabling smart
     * unlock once permissions are granted.
     */
    private var awaitingPermissionResult = false
    private var receiver: SmartUnlockServiceReceiver? = null
    private var serviceBound = false
    private var binding: FragmentSmartUnlockBinding? = null
    /**
     * The binding is asynchronous, so receiver stays null until onServiceConnected runs. Every use
     * of receiver is guarded by a null check.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as SmartUnlockServiceReceiver.LocalBinder
            receiver = binder.getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            receiver = null
        }
    }

    /**
     * Exact name match, unlike the normalized comparison against the connected SSID in
     * refreshTrustedWifis.
     */
    private fun containsSsid(list: List<WifiNetwork>, ssid: String): Boolean {
        for (network in list) {
            if (network.name == ssid) {
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds the list as the connected network (if it has a real SSID) followed by the stored
     * entries, minus the connected one and name duplicates.
     */
    private fun refreshTrustedWifis() {
        trustedWifis.clear()

        val wifiInf = SharedUtils.getConnectedWifiInfo(activity)
        val isWifiTrusted = appLockManager.isWifiTrusted(wifiInf)
        if (wifiInf != null && !TextUtils.isEmpty(wifiInf.ssid) && !TextUtils.equals(wifiInf.ssid, "<unknown ssid>")) {
            trustedWifis.add(
                WifiNetwork(
                    wifiInf.ssid,
                    wifiInf.bssid,
                    Long.MAX_VALUE,
                    isWifiTrusted,
                    true
                )
            )
        }
        // With no stored config, the list holds at most the connected entry, so sorting is
        // skipped.
        val arr: JSONArray? = appLockManager.wifiConfig
        if (arr == null) {
            trustedListAdapter.notifyDataSetChanged()
            return
        }
        for (i in 0 until arr.length()) {
            try {
                val obj = arr.getJSONObject(i)
                val ssid = obj.getString("ssid")
                val bssid = obj.getString("bssid")
                val lastSeen = obj.optLong("timestamp")
                // Skips the stored copy of the connected network by comparing normalized SSIDs, so
                // the live entry is not shown twice.
                if (wifiInf == null || !TextUtils.equals(AppLockApi.normalizeSsid(wifiInf.ssid), AppLockApi.normalizeSsid(ssid))) {
                    if (!containsSsid(trustedWifis, ssid)) {
                        trustedWifis.add(WifiNetwork(ssid, bssid, lastSeen, true))
                    }
                }
            } catch (e: JSONException) {
                // A malformed element is logged and skipped; the remaining elements are still
                // read.
                BDUtils.logError("getTrustedWifis", "" + e.message)
            }
        }
        trustedWifis.sortWith(TrustedWifiComparator)
        trustedListAdapter.notifyDataSetChanged()
    }

    /**
     * Clicks on the location button open location settings only while the error header is shown;
     * otherwise they go to a no-op listener.
     */
    private fun updateLocationAction(enabled: Boolean) {
        if (enabled) {
            binding!!.activateLocationBtn.setOnClickListener { view: View? ->
                this.openLocationSettings(
                    view
                )
            }
        } else {
            binding!!.activateLocationBtn.setOnClickListener { view: View? -> ignoreClick(view) }
        }
    }

    private fun isServiceRunning(context: Context?, serviceClass: Class<*>): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every running service, so the class-name match is not cut short
        // by a limit.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }

        return false
    }

    // true while a location permission is still missing
    private fun hasLocationPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED)
    }

    private fun logEvent(info: String) {
        AnalyticsTracker.getInstance().trackAction("app_lock", info)
    }

    private fun openLocationSettings(view: View?) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // 43235 is matched in onActivityResult, which refreshes the list when the user comes back
        // from location settings.
        startActivityForResult(intent, 43235)
    }

    private fun showLocationPermissionDialog() {
        val frag = ConfirmDialogFragment()
        val args = Bundle()
        args.putInt("title", R.string.allow_location_perm_title_dialog)
        args.putInt("msg", R.string.allow_location_perm_smart_unlock_content_dialog)
        args.putInt("positive_button", R.string.allow)
        args.putInt("negative_button", R.string.ds_dismiss)
        frag.setArguments(args)
        // The confirm dialog reports its answer through onActivityResult with request code 2001.
        frag.setTargetFragment(this, 2001)
        fragmentManager?.let { frag.show(it, "request_location_smart_unlock") }
    }

    /**
     * Handles three sources: 2001 from the confirm dialog, 43235 from location settings, and
     * everything else, which goes to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var keepChecked = true
        if (requestCode == 2001) {
            // Smart unlock is enabled before the permission answer
            // arrives.
            if (resultCode == RESULT_OK) {
                requestPermissions(
                    arrayOf<String>(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    2001
                )
                appLockManager.setSmartWifiEnabled(true)
            } else {
                // On a negative answer the switch is reset silently. It stays on only if TCW is
                // enabled and both permissions are already granted (hasLocationPermission false).
                val smartUnlockSwitch = binding!!.smartUnlockSwitch
                if (!appLockManager.isTcwEnabled() || hasLocationPermission()) {
                    keepChecked = false
                }

                smartUnlockSwitch.setCheckedSilent(keepChecked)
            }
        } else if (requestCode != 43235) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            refreshTrustedWifis()
        }
    }

    /**
     * Binds the smart-unlock service and records one screen view per dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.appLockManager = AppServices.getAppLockManager()
        this.passwordChecker = ModuleAccessGate(fragmentManager)
        val intent = Intent(getContext(), SmartUnlockServiceReceiver::class.java)
        if (context != null) {
            context!!.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            // Records that a bind was made, so onDestroy unbinds only in that case.
            serviceBound = true
        }

        var analyticOrigin = "feature_screen"
        if (arguments != null && arguments!!.containsKey("source")) {
            analyticOrigin = arguments?.getString("source")!!
        }

        // A non-null savedInstanceState means a recreation, such as after rotation, so the screen
        // view is not tracked again.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackScreen("app_lock", "smart_unlock_dialog", analyticOrigin)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSmartUnlockBinding.inflate(inflater, container, false)

        trustedListAdapter = WifiAdapter(requireContext(), trustedWifis, this)
        binding!!.listView.adapter = trustedListAdapter

        binding!!.smartUnlockSwitch.setOnCheckedChangeListener(this)
        // The passwordChecker gate and the 2048 value are shared with onClick, which calls the
        // same gate with the same value before a row action runs.
        binding!!.smartUnlockSwitch.setChecker(passwordChecker, false, 2048)
        // The OK button reports RESULT_CANCELED to the target fragment and closes the dialog.
        binding!!.okBtn.setOnClickListener { view: View -> onDialogCancelClick(this, view) }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; later binding!! calls would throw until onCreateView runs
        // again.
        binding = null
    }

    /**
     * Drops receiver with the unbind, because onServiceDisconnected is not delivered for an
     * explicit unbind.
     */
    override fun onDestroy() {
        if (serviceBound) {
            context?.unbindService(serviceConnection)
            serviceBound = false
            receiver = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // hasPermissions comes from PermissionStates, while the switch and header use
        // hasLocationPermission. The two checks are read separately here.
        val hasPermissions = PermissionStates.isStateFourOk()

        currentWifi = SharedUtils.getConnectedWifiInfo(requireContext())
        // The switch shows on only when TCW is enabled and both location permissions are granted.
        // The silent setter keeps onCheckedChanged from firing.
        binding!!.smartUnlockSwitch.setCheckedSilent(appLockManager.isTcwEnabled() && !hasLocationPermission())
        // Without TCW or permissions, the description header replaces any error header and the
        // list is not refreshed.
        if (!appLockManager.isTcwEnabled() || hasLocationPermission()) {
            if (descriptionView == null) {
                descriptionView = View.inflate(context, R.layout.smart_unlock_description, null)
                // The adapter is detached while the header is added and reattached afterwards,
                // because older ListView versions reject addHeaderView once an adapter is set.
                binding!!.listView.setAdapter(null)
                binding!!.listView.addHeaderView(descriptionView)

                binding!!.activateLocationBtn.visibility =  View.GONE
                updateLocationAction(false)
                if (errorView != null) {
                    binding!!.listView.removeHeaderView(errorView)
                    errorView = null
                }

                binding!!.listView.setAdapter(trustedListAdapter)
            }
        } else {
            // With TCW on and permissions granted, the list is reloaded and the header depends on
            // PermissionStates. If it fails, the error header and the location button replace the
            // description.
            refreshTrustedWifis()
            if (hasPermissions && descriptionView == null) {
                descriptionView = View.inflate(context, R.layout.smart_unlock_description, null)
                binding!!.listView.setAdapter(null)
                binding!!.listView.addHeaderView(descriptionView)

                binding!!.activateLocationBtn.visibility = View.GONE
                updateLocationAction(false)
                if (errorView != null) {
                    binding!!.listView.removeHeaderView(errorView)
                    errorView = null
                }

                binding!!.listView.setAdapter(trustedListAdapter)
            } else if (!hasPermissions && errorView == null) {
                errorView = View.inflate(context, R.layout.smart_unlock_error, null)
                errorView!!.findViewById<TextView>(R.id.errorText)?.text
                // The error string is shown through Html.fromHtml, so its markup is rendered
                // rather than shown as text.
                errorView!!.findViewById<TextView>(R.id.errorText)?.setText(Html.fromHtml(getString(R.string.smart_unlock_location_error)))

                binding!!.activateLocationBtn.visibility = View.VISIBLE
                updateLocationAction(true)
                binding!!.listView.setAdapter(null)
                binding!!.listView.addHeaderView(errorView)

                if (descriptionView != null) {
                    binding!!.listView.removeHeaderView(descriptionView)
                    descriptionView = null
                }
                binding!!.listView.setAdapter(trustedListAdapter)
            }
        }

        // Back from app settings with both permissions now granted: finishes the enable that the
        // user asked for before being sent away.
        if (awaitingPermissionResult && !hasLocationPermission()) {
            AnalyticsTracker.getInstance().trackEvent(
                "app_lock",
                "app_lock_smart_unlock",
                "ON",
                ProtectionStatusReport.boolToOnOff(appLockManager.isTcwEnabled()) + "_no_permissions"
            )
            awaitingPermissionResult = false
            appLockManager.setSmartWifiEnabled(true)
            binding!!.smartUnlockSwitch.setCheckedSilent(true)
            refreshTrustedWifis()
        }
    }

    /**
     * Only the smart-unlock switch is handled. Without permissions, switching on asks for them
     * first and switching off still disables the setting. With permissions, the setting follows
     * the switch directly.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView?.id == R.id.smartUnlockSwitch) {
            if (hasLocationPermission()) {
                if (isChecked) {
                    showLocationPermissionDialog()
                } else {
                    AnalyticsTracker.getInstance().trackEvent(
                        "app_lock",
                        "app_lock_smart_unlock",
                        "OFF" + "_no_permissions",
                        ProtectionStatusReport.boolToOnOff(appLockManager.isTcwEnabled())
                    )
                    appLockManager.setSmartWifiEnabled(false)

                    // The receiver is asked to disable only when the service is reported running
                    // and the connection has already delivered it.
                    if (isServiceRunning(getContext(), SmartUnlockServiceReceiver::class.java)) {
                        if (receiver != null) {
                            receiver!!.disable(getContext())
                        }
                    }
                }
            } else {
                AnalyticsTracker.getInstance().trackEvent(
                    "app_lock",
                    "app_lock_smart_unlock",
                    ProtectionStatusReport.boolToOnOff(isChecked),
                    ProtectionStatusReport.boolToOnOff(appLockManager.isTcwEnabled())
                )
                appLockManager.setSmartWifiEnabled(isChecked)
                if (isChecked) {
                    refreshTrustedWifis()
                    if (receiver != null) {
                        receiver!!.enable()
                    }
                } else {
                    // Turning off empties the visible list right away instead of reloading it from
                    // the config.
                    trustedWifis.clear()
                    trustedListAdapter.notifyDataSetChanged()

                    if (isServiceRunning(getContext(), SmartUnlockServiceReceiver::class.java)) {
                        if (receiver != null) {
                            receiver!!.disable(getContext())
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Only action buttons inside list rows are handled. The row action runs as a callback
        // passed to passwordChecker.onResult.
        if (v.id == R.id.actionButton) {
            passwordChecker.onResult(
                false,
                { onActionButtonClick(v, this) },
                2048
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 2001) {
            // an interrupted request delivers empty arrays
            if (grantResults.size < 2) {
                return
            }
            // A permission counts as recoverable if it was granted, or if it was denied but a
            // rationale may still be shown. For example, coarse DENIED with no rationale gives
            // false, and app settings is opened.
            val shouldShowCoarseLocation =
                (grantResults[0] != PackageManager.PERMISSION_DENIED || ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    permissions[0]
                ))
            val shouldShowFineLocation =
                (grantResults[1] != PackageManager.PERMISSION_DENIED) || ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    permissions[1]
                )
            if (!(shouldShowCoarseLocation && shouldShowFineLocation)) {
                openAppSettings(this)
            }

            // Only the coarse result decides whether the receiver is enabled.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsTracker.getInstance().trackEvent(
                    "app_lock",
                    "app_lock_smart_unlock",
                    ProtectionStatusReport.boolToOnOff(appLockManager.isTcwEnabled()),
                    ProtectionStatusReport.boolToOnOff(appLockManager.isTcwEnabled()) + "_no_permissions"
                )
                if (receiver != null) {
                    receiver!!.enable()
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return dialog
    }

    /**
     * Orders by lastSeen descending, with ties broken by the locale Collator on name. For example,
     * lastSeen 900 comes before 500, and two entries at 500 are ordered by name.
     */
    private object TrustedWifiComparator : Comparator<WifiNetwork> {
        override fun compare(lhs: WifiNetwork, rhs: WifiNetwork): Int {
            val lls = lhs.lastSeen
            val rls = rhs.lastSeen
            if (lls < rls) {
                return 1
            } else {
                if (lls > rls) {
                    return -1
                }

                return Collator.getInstance().compare(lhs.name, rhs.name)
            }
        }
    }

    companion object {
        /**
         * Opens this package's app-details settings page, because the permission can no longer be
         * requested from the dialog. The flag set here lets onResume complete the enable later.
         */
        private fun openAppSettings(fragment: SmartUnlockFragment) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.data = Uri.fromParts(
                "package",
                fragment.requireContext().packageName,
                null
            )
            fragment.startActivity(intent)
            fragment.awaitingPermissionResult = true
            SharedUtils.showToastOnUIThread(
                fragment.requireContext(), fragment.getString(R.string.perm_location_toast),
                true, false
            )
        }

        /**
         * The view tag holds the row index. Row 0, when currentWifi is set, toggles trust for the
         * connected network. Every other case passes the row's bssid and name to getWifiState and
         * drops the row from trustedWifis. The list is then rebuilt from the config either way.
         */
        private fun onActionButtonClick(view: View, fragment: SmartUnlockFragment) {
            val idx = view.tag as Int
            if (idx == 0) {
                if (fragment.currentWifi == null) {
                    val network = fragment.trustedWifis[idx]
                    AppServices.getAppLockManager().getWifiState(network.bssid, network.name)
                    fragment.trustedWifis.removeAt(idx)
                    fragment.logEvent("delete_trusted_wifi")
                } else {
                    val wifi = fragment.currentWifi
                    // The also block handles the trusted case (removal), and the comparison with
                    // false handles the untrusted case. The network is trusted with the current
                    // Clock time, and the receiver is told if bound.
                    if (fragment.appLockManager.isWifiTrusted(wifi).also {
                            if (it) {
                                val network = fragment.trustedWifis[idx]
                                AppServices.getAppLockManager()
                                    .getWifiState(network.bssid, network.name)
                                fragment.trustedWifis.removeAt(idx)
                                fragment.logEvent("delete_trusted_wifi")
                            }
                        } == false) {
                        fragment.appLockManager.trustWifi(wifi, true, Clock.now(), null)
                        if (fragment.receiver != null) {
                            fragment.receiver!!.onWifiTrusted(fragment.appLockManager, wifi)
                        }
                        fragment.logEvent("add_trusted_wifi")
                    }
                }
            } else {
                val network = fragment.trustedWifis[idx]
                AppServices.getAppLockManager().getWifiState(network.bssid, network.name)
                fragment.trustedWifis.removeAt(idx)
                fragment.logEvent("delete_trusted_wifi")
            }
            fragment.refreshTrustedWifis()
        }

        private fun onDialogCancelClick(fragment: SmartUnlockFragment, view: View) {
            // 76243 and RESULT_CANCELED are passed to the fragment that set itself as target, if
            // any, before the dialog is cancelled.
            if (fragment.getTargetFragment() != null) {
                fragment.getTargetFragment()!!.onActivityResult(
                    76243,
                    RESULT_CANCELED,
                    null
                )
            }
            if (fragment.dialog != null) {
                fragment.dialog!!.cancel()
            }
        }

        private fun ignoreClick(view: View?) {
        }
    }


}
