/*
 * Six constants naming what showing a preloaded ad led to.
 */
package com.lorvera.sdk.module.reload

enum class ShowPreloadedAdEvent {
    NO_AD, HIDE, DEEP_LINK, FAIL, SHOW, SHOWING
}
