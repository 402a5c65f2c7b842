package com.beltevan.phone.android.business.main.ui.mine

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.beltevan.phone.android.R

/**
 * One row of the mine tab's settings list: a title, an optional content text on the right and an
 * optional switch (attribute showSwitch).
 */
class MineItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tvItemTitle: TextView
    private val tvItemContent: TextView

    /** The switch, or null when the row has none. */
    val contentSwitch: SwitchCompat?

    init {
        orientation = HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mine_item, this, true)
        tvItemTitle = findViewById(R.id.tvItemTitle)
        tvItemContent = findViewById(R.id.tvItemContent)
        val switch = findViewById<SwitchCompat>(R.id.switchItem)
        val a = context.obtainStyledAttributes(attrs, R.styleable.MineItemView)
        tvItemTitle.text = a.getString(R.styleable.MineItemView_itemTitle)
        val showSwitch = a.getBoolean(R.styleable.MineItemView_showSwitch, false)
        a.recycle()
        switch.visibility = if (showSwitch) View.VISIBLE else View.GONE
        contentSwitch = if (showSwitch) switch else null
    }

    fun setContentText(text: String) {
        tvItemContent.text = text
    }
}
