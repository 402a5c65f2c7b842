/*
 * Shows the clear icon in the end compound-drawable slot only while the field has focus and text,
 * and recomputes this on every text change and focus change. A touch release inside the icon's
 * area at the end empties the field, and emptying it hides the icon again through the same text
 * watcher.
 */
package com.beltevan.phone.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.beltevan.phone.android.R

/**
 * An EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the field.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * The bounds are set once because setCompoundDrawablesRelative draws with the drawable's own
     * bounds. The value is null if no drawable comes back for the resource.
     */
    private val clearIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_close)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearIcon()
            }
        })
        // A view holds one focus listener, so a listener set later on this view replaces this one
        // and the icon stops following focus.
        setOnFocusChangeListener { _, _ -> updateClearIcon() }
        // Sets the starting icon state, since text given before these listeners existed fired
        // neither of them.
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawablesRelative
        // The slots are start, top, end and bottom. Only the end slot changes, and the other three
        // are passed back as they were.
        setCompoundDrawablesRelative(drawables[0], drawables[1], if (show) clearIcon else null, drawables[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The end slot holds the icon only while it is shown, so when the icon is hidden every
        // touch goes to the normal handling.
        val icon = compoundDrawablesRelative[2]
        // The hit area is the last icon width before the end padding. With a width of 600,
        // paddingEnd of 20 and an icon 48 wide, a release at x >= 532 clears the field.
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingEnd - icon.bounds.width()
        ) {
            // Emptying the text runs afterTextChanged, which hides the icon. Returning true
            // consumes the touch.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
