/*
 * Custom bottom bar that inflates its own layout, exposes the delete label and action row, and
 * forwards clicks on the action row to a replaceable listener. setBtnState dims and disables the
 * row when deletion is not allowed and updates the label text.
 */
package com.white.light.popkon.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.white.light.popkon.R

class BottomDeleteBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    companion object {

        const val DEFAULT_STATE = 0

    }

    @JvmField
    val tvDelete: TextView

    @JvmField
    val llAction: LinearLayout

    // 删除点击监听
    @JvmField
    var deleteClickListener: (() -> Unit)? = null

    init {
        // 加载布局
        val root = LayoutInflater.from(context).inflate(R.layout.bottom_delete_bar, this, true)

        val cl = root.findViewById<ConstraintLayout>(R.id.cl_content)

        // The empty listener makes the content area consume taps, so they do not reach views
        // behind the bar.
        cl.setOnClickListener{}

        tvDelete = root.findViewById(R.id.tv_delete)
        llAction = root.findViewById(R.id.ll_action)

        // 删除点击
        llAction.setOnClickListener {
            // The listener is read at click time, so one set after construction still takes
            // effect; if none is set, the click does nothing.
            deleteClickListener?.invoke()
        }
    }

    /**
     * 设置按钮状态
     */
    fun setBtnState(isCanFavInfo: Boolean,txt: String) {


        llAction.alpha = if (isCanFavInfo) 1f else 0.4f

        // A disabled row does not dispatch its click listener, so the delete listener cannot fire
        // while the row is dimmed.
        llAction.isEnabled = isCanFavInfo

        this.tvDelete.text = txt

    }

    /**
     * 设置删除点击监听
     */
    fun setOnDeleteClickListener(listener: () -> Unit) {
        deleteClickListener = listener
    }

}
