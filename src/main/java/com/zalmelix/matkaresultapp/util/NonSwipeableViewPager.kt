/*
 * Lets a ViewPager ignore swipes on demand. While disableScroll(true) holds, both touch hooks
 * short-circuit to false before reaching ViewPager's own handling, so drags are neither
 * intercepted from child views nor turned into page scrolls. Calling disableScroll(false) restores
 * normal paging.
 */
package com.zalmelix.matkaresultapp.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off; pages still change through setCurrentItem.
 */
class NonSwipeableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var scrollDisabled = false

    fun disableScroll(disable: Boolean) {
        scrollDisabled = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !scrollDisabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        !scrollDisabled && super.onTouchEvent(ev)
}
