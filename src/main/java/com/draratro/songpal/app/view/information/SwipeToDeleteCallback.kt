/*
 * Drives swipe-to-dismiss for RecyclerView rows whose layout holds a card_view and two swipe
 * icons, and leaves the onSwiped action to subclasses. Dragging is off and rows swipe either way.
 * During a swipe only the card moves, so the icon for that direction shows beneath it. The card
 * gets rounded corners and a tint when a swipe starts, and clearView removes both once the gesture
 * ends.
 */
package com.draratro.songpal.app.view.information

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.draratro.songpal.R

abstract class SwipeToDeleteCallback(ctx: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val context: Context = ctx

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning false refuses every reorder, and the constructor already passes no drag
        // directions.
        return false
    }

    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, i: Int) {
        super.onSelectedChanged(holder, i)
        // The 1 is ItemTouchHelper's swipe action state, so the styling is applied only when a
        // swipe begins, never for idle or drag.
        if (null != holder && 1 == i) {
            val cardview: CardView = holder.itemView.findViewById(R.id.card_view)
            cardview.radius =
                context.resources.getDimensionPixelSize(R.dimen.swipe_card_radius).toFloat()
            cardview.foreground = ContextCompat.getDrawable(context, R.color.swipe_card_foreground)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val cardview: CardView = viewHolder.itemView.findViewById(R.id.card_view)
        // Resets the translation the default UI util left on the card, then undoes the swipe
        // radius and tint.
        getDefaultUIUtil().clearView(cardview)
        cardview.radius = 0F
        cardview.foreground = null
    }

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        // ItemTouchHelper caps its measured fling velocity at this value, so with 0 a quick fling
        // alone never dismisses a row and only the swiped distance counts.
        return 0F
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only the card goes to the default UI util, so the card slides by dX while the rest of
        // the item, including both icons, stays in place.
        val cardview: CardView = viewHolder.itemView.findViewById(R.id.card_view)
        val foreground: View = cardview
        getDefaultUIUtil().onDraw(
            c,
            recyclerView,
            foreground,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )

        // A negative dX is a leftward swipe. At dX 0 the else branch runs, so the right icon shows
        // while the card sits at rest.
        if (dX < 0) {
            viewHolder.itemView.findViewById<ImageView>(R.id.swipe_left_icon).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.swipe_right_icon).visibility = View.INVISIBLE
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.swipe_left_icon).visibility = View.INVISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.swipe_right_icon).visibility = View.VISIBLE
        }
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val cardview: CardView = viewHolder.itemView.findViewById(R.id.card_view)
        val foreground: View = cardview
        getDefaultUIUtil().onDrawOver(
            c,
            recyclerView,
            foreground,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }
}
