package com.lorvera.sdk.ad

enum class LorveraAdEvent {
    LOADING, LOADED, SHOW, HIDE, NO_AD, CLICK
}
