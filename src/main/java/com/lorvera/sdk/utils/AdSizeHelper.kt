package com.lorvera.sdk.utils

import android.content.Context
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.model.LorveraAd

class AdSizeHelper {

    companion object {

        /**
         * Get scaled ad size
         *
         * @param context Current context
         * @param adContainer Ad container size in pixels
         * @param ad Ad to be scaled
         * @param centerInsideContainer To adjust size to fit the ad container or not
         * @return Ad size in pixels
         */
        fun getScaledAdSize(context: Context, adContainer: Size, ad: LorveraAd,
                            centerInsideContainer: Boolean): Size =
                getScaledAdSize(context,  adContainer, Size(ad.width, ad.height), ad.sizeMode,
                        centerInsideContainer)

        /**
         * Get scaled ad size
         *
         * @param context Current context
         * @param adContainer Ad container size in pixels
         * @param ad Ad size in pixels
         * @param sizeMode Size mode of the ad
         * @param centerInsideContainer To adjust size to fit the ad container or not
         * @return Ad size in pixels
         */
        fun getScaledAdSize(context: Context, adContainer: Size, ad: Size, sizeMode: Int,
                            centerInsideContainer: Boolean): Size {

            // Every mode except full-screen takes its width from the container, so a zero width
            // returns an empty size instead of a zero-width ad.
            if (adContainer.width == 0) {
                warningLog(this, "Ad container width is 0.")
                return Size(0, 0)
            }

            // Clamping against a zero height would shrink the ad to nothing, so this case returns
            // an empty size straight away.
            if (centerInsideContainer && adContainer.height == 0) {
                warningLog(this, "Center inside container with ad container height 0.")
                return Size(0, 0)
            }

            val resultSize = resolveSize(context, adContainer.width, ad, sizeMode)

            // Only the keep-ratio mode is clamped. The other modes are returned as resolved, even
            // when centering is requested.
            if (centerInsideContainer && sizeMode == 1) {
                clampToContainer(adContainer, resultSize)
            }

            return resultSize
        }

        /**
         * Get min required height for filling ad container
         *
         * @param context Current context
         * @param adContainerWidth Ad container width in pixels
         * @param acceptedAdSize Ad size specified by LorveraBanner.adSize
         * @return Min required height in pixels
         */
        fun getRequiredHeightForAd(context: Context, adContainerWidth: Int,
                                   acceptedAdSize: LorveraBanner.AdSize) =

                resolveSize(context,  adContainerWidth, Size(acceptedAdSize.width,
                        acceptedAdSize.height), 1).height

        // Compute the dimension of the ad view according to the size mode (sc).
        private fun resolveSize(context: Context, containerWidth: Int, size: Size, mode: Int): Size {
            val screenSize = context.getScreenSize()
            return if (mode == 1) {  // Keep original ratio
                // Width fills the container and height keeps the ad's ratio, truncated toward
                // zero. For example, container width 1080 with a 320x50 ad gives 1080x168.
                Size(containerWidth, (containerWidth.toDouble() /
                        size.width.toDouble() * size.height.toDouble()).toInt())

            } else if (mode == 2) { // Fit screen
                // Full-screen mode ignores both the container and the ad size.
                Size(screenSize.width, screenSize.height)

            } else if (mode == 3) { // Fix height
                Size(containerWidth, getPixelByDip(context, size.height))

            } else {
                Size(getPixelByDip(context, size.width), getPixelByDip(context, size.height))
            }
        }

        // Adjust size to fit the ad container
        private fun clampToContainer(container: Size, scaled: Size) {
            // Width is clamped before height, and each step scales the other side by the same
            // ratio, so the aspect ratio holds. For example, container 300x100 and scaled 600x300
            // becomes 300x150, then 200x100. The passed size is changed in place.
            if (scaled.width > container.width) {
                scaled.height = (scaled.height.toDouble() * (container.width.toDouble() /
                        scaled.width.toDouble())).toInt()
                scaled.width = container.width
            }

            if (scaled.height > container.height) {
                scaled.width = (scaled.width.toDouble() * (container.height.toDouble() /
                        scaled.height.toDouble())).toInt()
                scaled.height = container.height
            }
        }
    }
}
