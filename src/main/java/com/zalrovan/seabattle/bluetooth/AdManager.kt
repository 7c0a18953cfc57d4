/*
 * Ties AdMob banner and interstitial ads to the Component lifecycle hooks. onInit starts the SDK
 * and adds a hidden banner to the activity's FrameLayout; onShow requests a banner and
 * onVisibilityChanged shows or hides it. onHide preloads an interstitial, and onPause shows it one
 * second later, either at once if it is already loaded or through onInterstitialReady when the
 * load completes. The load callback and FullScreenCallback share the interstitialAd,
 * interstitialLoaded and onInterstitialReady fields and reset them.
 */
package com.zalrovan.seabattle.bluetooth

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import timber.log.Timber
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zalrovan.seabattle.BuildConfig
import com.zalrovan.seabattle.R
import com.zalrovan.seabattle.bluetooth.component.Component

/**
 * Manager for showing ads
 */
class AdManager(context: Any) : Component(context) {

    /**
     * Created in onInit, so every later use goes through safe calls.
     */
    private var bannerAd: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * True only from a successful load until the ad is shown, dismissed or fails to show; onPause
     * checks it to decide whether to show now or wait for a load.
     */
    private var interstitialLoaded = false
    /**
     * One-shot pending action set by onPause; onAdLoaded invokes it with true and clears it, while
     * a failed load or any full-screen event clears it without invoking it.
     */
    private var onInterstitialReady: ((Boolean) -> Unit)? = null

    /**
     * Full Screen Callback listener for Interstitial ad
     */
    private class FullScreenCallback(private val adManager: AdManager) : FullScreenContentCallback() {
        /**
         * Clears all three fields so the next onHide or onPause starts a fresh load instead of
         * reusing this ad.
         */
        override fun onAdDismissedFullScreenContent() {
            adManager.interstitialAd = null
            adManager.interstitialLoaded = false
            adManager.onInterstitialReady = null
            Timber.i("Clear Interstitial ad")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            adManager.interstitialAd = null
            adManager.interstitialLoaded = false
            adManager.onInterstitialReady = null
            Timber.i("Clear Interstitial ad, onAdFailedToShowFullScreenContent")
        }

        /**
         * Keeps the ad reference until dismissal but clears the flag, so another onPause triggers
         * a new load rather than showing this ad again.
         */
        override fun onAdShowedFullScreenContent() {
            adManager.interstitialLoaded = false
            adManager.onInterstitialReady = null
            Timber.i("Clear Interstitial ad")
        }
    }

    private val interstitialListener = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.e("Interstitial ad problem: %s", error)
            interstitialLoaded = false
            onInterstitialReady = null
            Timber.i("Clear Interstitial ad")
            interstitialAd = null
        }

        override fun onAdLoaded(loadedAd: InterstitialAd) {
            // If the component is disabled by the time loading ends, the ad is not stored and any
            // pending callback is neither run nor cleared.
            if (isEnabled) {
                Timber.i("Load Interstitial ad success")
                interstitialAd = loadedAd
                interstitialAd?.setFullScreenContentCallback(FullScreenCallback(this@AdManager))
                interstitialLoaded = true

                // Runs the waiting onPause action, which schedules the show, before the reference
                // is dropped.
                this@AdManager.onInterstitialReady?.invoke(true)
                onInterstitialReady = null
            }
        }
    }

    override fun onInit() {
        // Initialise the Mobile Ads SDK.

        super.onInit()
        // The component must be constructed with a Context, and with an Activity for the layout
        // lookup and ad display below.
        MobileAds.initialize(context as Context)

        bannerAd = AdView(context as Context).apply {
            adSize = AdSize.BANNER
            adUnitId = context.getString(R.string.BANNER_AD)
            // Starts hidden; only onVisibilityChanged(true) makes it visible.
            visibility = View.GONE
        }
        (context as? Activity)?.findViewById<FrameLayout>(R.id.layout)?.addView(bannerAd, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {

            gravity = Gravity.CENTER_HORIZONTAL
        })

        bannerAd?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)

                Timber.e("Banner ad problem: %s", error)
                // Each failed banner load immediately starts another request.
                bannerAd?.loadAd(AdRequest.Builder().build())
                Timber.i("Clear Banner ad")
            }
        }
    }

    override fun onShow() {
        super.onShow()

        if (isLoaded) {
            (context as Activity).runOnUiThread {
                bannerAd?.loadAd(AdRequest.Builder().build())
            }
        }
    }

    override fun onHide() {
        super.onHide()

        if (isEnabled) {
            Timber.i("preload Interstitial ad")
            (context as Activity).runOnUiThread {
                loadInterstitial()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        if (isEnabled) {
            if (interstitialLoaded) {
                // Shows the ad one second after the pause.
                Handler(Looper.getMainLooper()).postDelayed({
                    interstitialAd?.show(context as Activity)
                }, 1000)
            } else {
                (context as Activity).runOnUiThread {
                    onInterstitialReady = {
                        Timber.i("Try show Interstitial ad: %s", it)
                        if (it) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                interstitialAd?.show(context as Activity)
                            }, 1000)
                        }
                    }
                    loadInterstitial()
                }
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        if (isLoaded) {
            // Visibility changes are applied 300 ms later on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                bannerAd?.visibility = if (visible) View.VISIBLE else View.GONE
            }, 300)
        }
    }

    private fun loadInterstitial() {
        // Release builds use the INTERSTITIAL_AD unit; every other build type uses
        // TEST_INTERSTITIAL_AD.
        InterstitialAd.load(
            context as Context, (if (BuildConfig.BUILD_TYPE == "release") (context as Context).getString(R.string.INTERSTITIAL_AD) else (context as Context).getString(R.string.TEST_INTERSTITIAL_AD)),
            AdRequest.Builder().build(), interstitialListener
        )
    }
}
