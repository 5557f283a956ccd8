/*
 * Holds a RecyclerView row whose layout contains a FrameLayout slot, into which one LorveraBanner
 * is bound at a time.
 */
package com.lorvera.sdk.helper

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.LorveraBanner

class LorveraAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The cast fails unless the inflated layout has a FrameLayout with this id.
     */
    val adViewContainer: ViewGroup = itemView.findViewById(R.id.adViewContainer) as FrameLayout

    fun putAdView(lorveraAdView: LorveraBanner) {
        // Clearing first keeps a recycled row from holding the previous banner beside the new one.
        adViewContainer.removeAllViews()
        lorveraAdView.bindToView(adViewContainer)
    }

    override fun toString(): String {
        return super.toString() + " 'Lorvera AdSpace'"
    }

    companion object {
        fun getAdViewHolderView(parent: ViewGroup): View {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return LayoutInflater.from(parent.context)
                    .inflate(R.layout.lorvera_ad_viewholder, parent, false)
        }
    }
}
