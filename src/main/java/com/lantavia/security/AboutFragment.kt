package com.lantavia.security

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import app.analytics.AdobeAnalytics
import app.dashboard2.ToolbarFragment
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.lantavia.security.material.ScreensRepository
import com.chilisecurity.security.R
import com.squareup.phrase.Phrase

class AboutFragment : ToolbarFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        val rootView = inflater.inflate(R.layout.about_activity, container, false)

        AdobeAnalytics.trackState("about", null)

        // Kept when the package lookup throws NameNotFoundException or the package reports a null
        // versionName.
        var versionName = "1.100" //default, just in case something goes wrong when reading the app version below
        try {
            val packageManager = ctx.packageManager
            val packageInfo = packageManager.getPackageInfo(ctx.packageName, 0)
            versionName = packageInfo.versionName ?: versionName
        } catch (e: PackageManager.NameNotFoundException) {

        }

        if (BDUtils.isTablet(ctx)) {
            val appLogo = rootView.findViewById<ImageView>(R.id.im_logo)!!
            val constraintLayout = rootView.findViewById<ConstraintLayout>(R.id.constraint_layout)!!

            // The logo's replacement params are LinearLayout params, which centre it horizontally
            // in its parent; any margins set in XML for the logo are dropped.
            val imageViewLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL

            val constraintSet = ConstraintSet()
            // Cloning copies the current constraints, so only linear_layout's bottom connection
            // and bias change when it is applied.
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                R.id.linear_layout,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            // A vertical bias only matters when both top and bottom are constrained; 0.7 leaves
            // 70% of the spare height above the block and 30% below.
            constraintSet.setVerticalBias(R.id.linear_layout, 0.7f)

            appLogo.layoutParams = imageViewLayoutParams
            constraintSet.applyTo(constraintLayout)

        }

        // Phrase throws if the pattern lacks the key or has an unfilled placeholder, so the
        // resource and put calls must match.
        rootView.findViewById<TextView>(R.id.copyright)!!.text = Phrase.from(ctx, R.string.about_activity_content_2)
                .put("company_name", getString(R.string.company_name))
                .format()
        rootView.findViewById<TextView>(R.id.about_version)!!.text = getString(R.string.about_activity_title, versionName)
        rootView.findViewById<TextView>(R.id.about_content_1)!!.text = Phrase.from(ctx, R.string.about_activity_content_1)
                .put("app_name_complete", getString(R.string.app_name_complete))
                .format()

        val infoTxt = rootView.findViewById<TextView>(R.id.about_activity_contact_us)!!
        // The contact URL is inserted first, and the finished string is then parsed as HTML so the
        // link becomes a clickable span.
        infoTxt.text = Html.fromHtml(Phrase.from(ctx, R.string.about_activity_content_3)
                .put("contact_url_long", AppConfig.getContactUrl())
                .format()
                .toString())
        infoTxt.movementMethod = LinkMovementMethod.getInstance()
        // Set after movementMethod, because assigning a movement method turns focusability on.
        infoTxt.isFocusable = false

        val toolbar: Toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.findViewById<TextView>(R.id.toolbarTitleTv)!!.text = getString(R.string.about_title)
        val backArrow: ImageView = toolbar.findViewById<ImageView>(R.id.toolbarIcon)!!
        backArrow.setImageResource(R.drawable.arrowback)
        backArrow.setOnClickListener { onToolbarBackClick(it) }

        // should we display the "powered by" logo?
        val poweredByImageView: AppCompatImageView = rootView.findViewById<AppCompatImageView>(R.id.about_bd_logo)!!
        // A build flag decides the logo; GONE also removes its space from the layout.
        if (AppConfig.hasPoweredByLogo) {
            poweredByImageView.visibility = View.VISIBLE
        } else {
            poweredByImageView.visibility = View.GONE
        }

        return rootView
    }

    private fun onToolbarBackClick(it: View) {
        ScreensRepository.instance.navigateBack()
    }

    /**
     * Matches the tag findOrCreate looks up.
     */
    override fun getScreenTitle(): String = "ABOUT"

    companion object {
        /** The id ScreensRepository.navigateToFeature opens this screen by. */
        val aboutId = SharedUtils.generateViewId()
        /**
         * Returns the fragment already registered under "ABOUT" if it is a ToolbarFragment;
         * otherwise it returns a fresh instance that is not yet added to any manager.
         */
        fun findOrCreate(fragmentManager: FragmentManager): ToolbarFragment {
            val fragment = fragmentManager.findFragmentByTag("ABOUT") as? ToolbarFragment

            return fragment ?: AboutFragment()
        }
    }
}
