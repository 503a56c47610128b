package com.quatenex.networkchecker.animator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Added rows slide in from the left while they fade in, both over addDuration. Removals, moves
 * and changes keep DefaultItemAnimator's animations.
 */
class DetectItemAnimator : DefaultItemAnimator() {
    private val slideAnimators = HashMap<RecyclerView.ViewHolder, Animator>()

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val result = super.animateAdd(holder)
        // The row is still transparent here, so moving it out of place is not seen.
        holder.itemView.translationX = -holder.itemView.width.toFloat()
        return result
    }

    override fun onAddStarting(item: RecyclerView.ViewHolder) {
        val slide = ObjectAnimator.ofFloat(item.itemView, View.TRANSLATION_X, item.itemView.translationX, 0f)
        slide.duration = addDuration
        slideAnimators[item] = slide
        slide.start()
    }

    override fun onAddFinished(item: RecyclerView.ViewHolder) {
        // Also reached when the add is ended early, so the row is always left in place.
        slideAnimators.remove(item)?.cancel()
        item.itemView.translationX = 0f
    }
}
