/*
 * Shared ad states; the ads' load and hide stop at DESTROY.
 */
package com.lorvera.sdk.ad

enum class LorveraAdState {
    INIT, LOADING, LOADED, SHOWING, HIDDEN, NO_AD, DESTROY
}
