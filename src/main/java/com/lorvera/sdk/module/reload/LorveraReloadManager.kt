/*
 * Keeps banner and interstitial ads in step with app lifecycle, page navigation and overlays
 * through one shared instance. Banners are registered per page key, and setCurrentPage debounces
 * page switches on the main looper so that changePage loads the new page's banners and hides the
 * old page's. On resume, appResume either shows the resume interstitial or, when it is skipped or
 * unset, reloads the current page's banners and notifies lifecycle listeners. Going to background
 * drops loaded preload interstitials; overlay show hides banners and overlay hide schedules a
 * delayed reload. Preload interstitials are looked up by string key and shown by
 * showPreloadInterstitial, which is gated by a countdown against interPageFrequency.
 */
package com.lorvera.sdk.module.reload

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.ad.LorveraAdDeepLinkListener
import com.lorvera.sdk.ad.LorveraAdEvent
import com.lorvera.sdk.ad.LorveraAdListener
import com.lorvera.sdk.ad.LorveraAdState
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.ad.LorveraInterstitial
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getObjectId
import com.lorvera.sdk.utils.infoLog
import com.lorvera.sdk.utils.warningLog
import kotlin.concurrent.thread

/**
 * Registers itself with OverlayManager in init, so the single instance reacts to overlay show and
 * hide for its whole lifetime.
 */
class LorveraReloadManager : OverlayManager.Listener {

  /** Singleton **/
  private object InstanceHolder {
    /**
     * The lazy companion property forwards to this holder, so exactly one instance is created, on
     * first access of instance.
     */
    val INSTANCE = LorveraReloadManager()
  }
  companion object {
    @JvmStatic
    val instance: LorveraReloadManager by lazy { InstanceHolder.INSTANCE }
  }

  /** Resume Interstitial logic **/
  private var resumeInterstitial: LorveraInterstitial? = null
  /**
   * -1 disables the resume interstitial for good, 0 shows it on each resume, and a positive n
   * skips the next n resumes.
   */
  private var resumeSkipCount = 0
  internal fun appResume(context: Context) {
    // Example: after disableResumeInterstitialOnce twice the count is 2; the first resume skips
    // and leaves 1, the second skips and leaves 0, and the third shows the interstitial.
    if (resumeSkipCount != 0 || resumeInterstitial == null) {
      debugLog(this, "App resume. Without showing resume Interstitial.", FunctionTag.AD_LOAD)
      if (resumeSkipCount > 0) {
        resumeSkipCount--
        if (resumeSkipCount > 0) debugLog(this, "Still has $resumeSkipCount time(s) to skip resume Interstitial.", FunctionTag.AD_LOAD)
      }
      // Only when no interstitial is shown do the current page's banners load and listeners get
      // onAppResume here.
      showPageBanners(currentPage)
      // Iterating a copy lets a listener add or remove itself during the callback without a
      // concurrent modification error.
      appLifecycleListeners.toSet().forEach { it.onAppResume() }
    } else {
      debugLog(this, "App resume. Show resume Interstitial.", FunctionTag.AD_LOAD)
      resumeInterstitial!!.loadAd(context, false)
    }
    // Runs on every resume, whichever branch ran, to restart preload interstitials that are idle
    // or hold an expired ad.
    reloadInterstitials(context)
  }
  internal fun appBackground() {
    debugLog(this, "App goes to background.")
    appLifecycleListeners.toSet().forEach { it.onAppBackground() }
    // Loaded preload ads are dropped and the frequency countdown starts over, so resume fetches
    // fresh ads through reloadInterstitials.
    clearLoadedInterstitials()
    preloadCountdown = 0
  }

  /** Page functions **/
  private var changePageHandler: Handler? = null
  private fun changePage(newPage: String) {
    debugLog(this, "Change page [$currentPage] -> [$newPage].", FunctionTag.AD_LOAD)
    // With auto reload off, only currentPage is tracked; banners are neither loaded nor hidden.
    if (autoReloadEnabled) {
      // The new page is shown before the old is hidden, and the inequality check stops a same-page
      // switch from hiding the banners it just loaded.
      showPageBanners(newPage)
      if (newPage != currentPage) hidePageBanners(currentPage)
    }
    currentPage = newPage
  }
  private val pageBanners = mutableMapOf<String, MutableSet<LorveraBanner>>()
  // A String page is its own key, any other page object is keyed by its object id.
  private fun pageKeyOf(page: Any): String {
    // Example: the String "home" keys as "home"; any other object keys by whatever getObjectId
    // returns for it.
    return (page as? String) ?: page.getObjectId()
  }
  private fun showPageBanners(page: String) {
    // currentPage starts empty, so before any page is set nothing is shown or hidden.
    if (page.isBlank()) return
    debugLog(this, "Show page [$page] banners.", FunctionTag.AD_LOAD)
    val banners = pageBanners[page]
    if (banners?.isNotEmpty() == true) {
      banners.toSet().forEach {
        debugLog(this, "Show banner [${it.identifier}] on page [$page].", FunctionTag.AD_LOAD)
        // Each banner loads on its own background thread and is not awaited, so the order in which
        // loads finish is not fixed.
        thread { it.loadAd() }
      }
    } else {
      debugLog(this, "There is no banner on page [$page]", FunctionTag.AD_LOAD)
    }
  }
  private fun hidePageBanners(page: String) {
    if (page.isBlank()) return
    debugLog(this, "Hide page [$page] banners.", FunctionTag.AD_LOAD)
    val banners = pageBanners[page]
    if (banners?.isNotEmpty() == true) {
      val destroyBanners = mutableSetOf<LorveraBanner>()
      banners.toSet().forEach {
        debugLog(this, "Hide banner [${it.identifier}] on page [$page].", FunctionTag.AD_LOAD)
        thread { it.hide() }
        // adState is read right away without waiting for the hide thread, so removal depends on
        // the state at that moment.
        if (it.adState == LorveraAdState.DESTROY) {
          destroyBanners.add(it)
        }
      }
      // Destroyed banners are collected first and removed after the loop, since the loop walks a
      // copy while removal edits the live set.
      if (destroyBanners.isNotEmpty()) destroyBanners.forEach {
        debugLog(this, "Remove destroy banner [${it.identifier}] on page [$page].", FunctionTag.AD_LOAD)
        banners.remove(it)
      }
    } else {
      debugLog(this, "There is no banner on page [$page]", FunctionTag.AD_LOAD)
    }
  }
  fun destroyPage(page: Any) {
    val pageKey = pageKeyOf(page)
    if (pageKey.isBlank()) {
      errorLog(this, "Invalid page: $pendingPage", FunctionTag.AD_LOAD)
      return
    }
    debugLog(this, "Page [$pageKey] is destroyed.", FunctionTag.AD_LOAD)
    // Here hide runs on this thread and the whole page entry goes, so the page shows no banners
    // until setAutoReload registers them again.
    pageBanners[pageKey]?.let { banners ->
      banners.forEach { it.hide() }
      banners.clear()
      pageBanners.remove(pageKey)
    }
  }
  private var resumeInterstitialCloseHandler: Handler? = null
  private fun scheduleBannerReload() {
    // While a reload is pending, further calls do nothing, so several hide or no-ad signals within
    // autoReloadDelay give one reload.
    if (resumeInterstitialCloseHandler == null) {
      resumeInterstitialCloseHandler = Handler(Looper.getMainLooper())
      resumeInterstitialCloseHandler!!.postDelayed({
        // A pending page change will load its own page's banners in changePage, so reloading the
        // old current page here is skipped.
        if (pendingPage.isBlank()) {
          debugLog(this, "After Overlay hide, reload current page Banner now.", FunctionTag.AD_LOAD)
          showPageBanners(currentPage)
        } else {
          debugLog(this, "After Overlay hide, page changed, leave for change page reload logic.", FunctionTag.AD_LOAD)
        }
        resumeInterstitialCloseHandler = null
      }, autoReloadDelay)
    }
  }

  /** Properties **/
  var autoReloadEnabled = true
  /**
   * Milliseconds, used both for the page-change debounce and for the banner reload after an
   * overlay hides.
   */
  var autoReloadDelay = 350L
  private var currentPage: String = ""
  private var pendingPage: String = ""

  /** Functions **/
  fun disableResumeInterstitial() {
    // appResume only decrements positive counts, so -1 keeps skipping on every resume.
    resumeSkipCount = -1
  }
  fun disableResumeInterstitialOnce() {
    // From the disabled state one call gives a count of 1: skip the next resume, then show on
    // later ones.
    if (resumeSkipCount == -1) resumeSkipCount = 0
    resumeSkipCount++
  }
  fun enableResumeInterstitial() {
    resumeSkipCount = 0
  }

  fun removeResumeInterstitial() {
    resumeInterstitial?.let { it.reloadManager = null }
    resumeInterstitial = null
  }

  fun setAutoReload(banner: LorveraBanner, page: Any) {
    val pageKey = pageKeyOf(page)
    // The set keeps one entry when the same banner is registered twice for a page.
    if (pageBanners[pageKey] == null) pageBanners[pageKey] = mutableSetOf(banner)
    else pageBanners[pageKey]?.add(banner)
    // Turning off the banner's own reloading leaves loading to this manager's page logic.
    banner.selfReload = false
    infoLog(this, "Set auto reload with AdView [${banner.identifier}] on page [$pageKey].", FunctionTag.AD_LOAD)
    infoLog(this, "Page [$pageKey] now has ${pageBanners[pageKey]?.size} ads.", FunctionTag.AD_LOAD)
    // Only a banner still in INIT on the visible page loads at once; banners on other pages wait
    // for changePage.
    if (pageKey == currentPage && banner.adState == LorveraAdState.INIT) {
      infoLog(this, "Page [$pageKey] is showing now, load ad for [${banner.identifier}] now.", FunctionTag.AD_LOAD)
      banner.loadAd()
    }
  }

  fun setCurrentPage(page: Any) {
    val pageKey = pageKeyOf(page)
    if (!pageKey.isBlank()) {
      pendingPage = pageKey
      // Only the first call in a window arms the handler; later calls just overwrite pendingPage,
      // so switching to A and to B 100 ms later with a 350 ms delay ends in one changePage(B).
      if (changePageHandler == null) {
        changePageHandler = Handler(Looper.getMainLooper())
        changePageHandler!!.postDelayed({
          changePage(pendingPage)
          // An empty pendingPage tells scheduleBannerReload that no page change is pending.
          pendingPage = ""
          changePageHandler = null
        }, autoReloadDelay)
      }
    } else {
      errorLog(this, "Invalid page: $pendingPage", FunctionTag.AD_LOAD)
      pendingPage = ""
    }
  }

  fun setResumeInterstitial(context: Context, interstitial: LorveraInterstitial, loadNow: Boolean = true) {
    // Only the first interstitial set is kept; another one needs removeResumeInterstitial first.
    if (resumeInterstitial == null) {
      interstitial.let {
        it.reloadManager = this
        resumeInterstitial = it
        debugLog(this, "[${it.identifier}] is set as resume Interstitial.", FunctionTag.AD_LOAD)
        if (LorveraSDKApplication.isAppActive() && loadNow) {
          debugLog(this, "App is active now. Show resume Interstitial.", FunctionTag.AD_LOAD)
          resumeInterstitial?.loadAd(context, false)
        }
      }
    } else {
      debugLog(this, "[${resumeInterstitial?.identifier}] is already set as resume Interstitial. Cannot set another", FunctionTag.AD_LOAD)
    }
  }

  /** Preload Interstitial functions **/
  private val preloadInterstitials = mutableMapOf<String, LorveraInterstitial>()
  private var preloadCountdown = 0
  /**
   * The callback always gets one event at once (FAIL, NO_AD, SHOWING or SHOW); after SHOW, the ad
   * listener may later report HIDE, DEEP_LINK or FAIL.
   */
  fun showPreloadInterstitial(context: Context, key: String, callback: (event: ShowPreloadedAdEvent, deepLink: String?) -> Unit) {
    debugLog(this, "showPreloadInterstitial with [$key].", FunctionTag.AD_LOAD)
    preloadInterstitials[key]?.let { inter ->
      if (preloadCountdown >= LorveraSettingsManager.interPageFrequency) {
        when (inter.adState) {
          LorveraAdState.LOADED -> {
            // An expired ad is discarded and fetched again, and the caller gets NO_AD this time.
            if (inter.isLoadedAdExpired) {
              inter.clearLoadedAd()
              inter.loadAd(context)
              callback(ShowPreloadedAdEvent.NO_AD, null)
            } else {
              // A deep link captured while the ad is up decides whether the close reports HIDE or
              // DEEP_LINK.
              var clickedDeepLink = ""
              inter.deepLinkListener = object: LorveraAdDeepLinkListener {
                override fun onDeepLink(deepLink: String) {
                  debugLog(this, "[$key] triggers deep link.", FunctionTag.AD_LOAD)
                  clickedDeepLink = deepLink
                }
              }
              inter.listener = object: LorveraAdListener {
                override fun onAdEvent(adEvent: LorveraAdEvent) {
                  when (adEvent) {
                    LorveraAdEvent.SHOW -> {
                      debugLog(this, "[$key] is showing from Preload.", FunctionTag.AD_LOAD)
                    }
                    LorveraAdEvent.HIDE -> {
                      debugLog(this, "[$key] is closed.", FunctionTag.AD_LOAD)
                      if (clickedDeepLink.isEmpty()) callback(ShowPreloadedAdEvent.HIDE, null)
                      else callback(ShowPreloadedAdEvent.DEEP_LINK, clickedDeepLink)
                      // Listeners are cleared after close or error so later events of the reused
                      // interstitial no longer reach this callback.
                      inter.listener = null
                      inter.deepLinkListener = null
                      if (LorveraSDKApplication.isAppActive()) {
                        inter.loadAd(context) // reload preload Interstitial after being closed / clicked
                        // Set only when the app is active, and cleared 650 ms later on the main
                        // looper.
                        isClosePreloadInterstitialReloadBuffer = true
                        Handler(Looper.getMainLooper()).postDelayed({isClosePreloadInterstitialReloadBuffer = false},650)
                      }
                    }
                    LorveraAdEvent.NO_AD -> {
                      errorLog(this, "[$key] has error.", FunctionTag.AD_LOAD)
                      callback(ShowPreloadedAdEvent.FAIL, null)
                      inter.listener = null
                      inter.deepLinkListener = null
                    }
                    else -> {}
                  }
                }
              }
              inter.showAd(context)
              // The countdown resets only on an actual show, not on NO_AD or SHOWING results.
              preloadCountdown = 0
              callback(ShowPreloadedAdEvent.SHOW, null)
            }
          }
          LorveraAdState.SHOWING -> {
            warningLog(this, "[$key] is showing now, please wait.", FunctionTag.AD_LOAD)
            callback(ShowPreloadedAdEvent.SHOWING, null)
          }
          else -> {
            warningLog(this, "[$key] is not ready to show.", FunctionTag.AD_LOAD)
            // Covers every state other than LOADED and SHOWING, such as INIT or HIDDEN.
            inter.loadAd(context) // If not prepared yet, prepare and show next time.
            callback(ShowPreloadedAdEvent.NO_AD, null)
            // Report a serve impression even though no ad is shown.
            GoogleAdvertisingId.get(context) { advertisingId, isLimit ->
              NetworkManager.getServeImpressionRequestCaller(inter.adCode, advertisingId, isLimit).exec { result ->
                debugLog(this, "Serve Impression Request: $result")
              }
            }
          }
        }
      } else {
        debugLog(this, "[$key] is found but not the time to show it now. Countdown: ${LorveraSettingsManager.interPageFrequency - preloadCountdown}", FunctionTag.AD_LOAD)
        preloadCountdown++
        callback(ShowPreloadedAdEvent.NO_AD, null)
      }
    } ?: kotlin.run {
      // Reached only when no interstitial is registered for the key.
      errorLog(this, "[$key] is not set as Preload Interstitial.", FunctionTag.AD_LOAD)
      callback(ShowPreloadedAdEvent.FAIL, null)
    }
  }
  fun setPreloadInterstitial(key: String, adCode: String) {
    // Nothing is loaded here; loading starts later through reloadInterstitials on resume or
    // through showPreloadInterstitial.
    val inter = LorveraInterstitial(key, adCode, false)
    preloadInterstitials[key] = inter
  }
  fun unsetPreloadInterstitial(key: String) {
    preloadInterstitials.remove(key)?.destroy()
  }
  private fun reloadInterstitials(context: Context) {
    preloadInterstitials.values.forEach {
      // HIDDEN or INIT ads start a load; a LOADED but expired ad is cleared and then loaded.
      if (it.adState == LorveraAdState.HIDDEN || it.adState == LorveraAdState.INIT) it.loadAd(context)
      if (it.adState == LorveraAdState.LOADED && it.isLoadedAdExpired) {
        it.clearLoadedAd()
        it.loadAd(context)
      }
    }
  }
  private fun clearLoadedInterstitials() {
    preloadInterstitials.values.forEach {
      // Only LOADED ads are cleared; ads in any other state are left as they are.
      if (it.adState == LorveraAdState.LOADED) it.clearLoadedAd()
    }
  }
  // True for a short time after a Preload Interstitial is closed and reloaded.
  internal var isClosePreloadInterstitialReloadBuffer = false

  /** Implementations **/
  internal interface AppLifecycleListener {
    fun onAppBackground()
    fun onAppResume()
  }
  /**
   * A set, so a listener added twice is notified once.
   */
  private val appLifecycleListeners = mutableSetOf<AppLifecycleListener>()
  internal fun addAppLifecycleListener(listener: AppLifecycleListener) {
    appLifecycleListeners.add(listener)
  }
  internal fun removeAppLifecycleListener(listener: AppLifecycleListener) {
    appLifecycleListeners.remove(listener)
  }

  /** Internal Resume Interstitial action **/
  internal fun onResumeInterstitialLoading() {
  }
  internal fun onResumeInterstitialClose() {
  }
  internal fun onResumeInterstitialNoAd() {
    debugLog(this, "Resume Interstitial is not going to show due to no ad, pending to reload current page Banners.", FunctionTag.AD_LOAD)
    // When the resume interstitial was chosen, appResume skipped the banner load, so banners come
    // back here after autoReloadDelay.
    scheduleBannerReload()
  }

  init { OverlayManager.addListener(this) }

  /** Overlay Manager Listener **/
  override fun onOverlayShow() {
    debugLog(this, "Overlay shows, hide current page Banners.")
    // Banners stay hidden while the overlay covers the screen; onOverlayHide brings them back
    // through the delayed reload.
    hidePageBanners(currentPage)
  }
  override fun onOverlayHide() {
    debugLog(this, "Overlay hides, pending to reload current page Banners.")
    scheduleBannerReload()
  }
  /**
   * MRAID overlay events leave banners unchanged.
   */
  override fun onMRAIDOverlayHide() { }
  override fun onMRAIDOverlayShow() { }

}
