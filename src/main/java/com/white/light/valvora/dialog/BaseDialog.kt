package com.white.light.valvora.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's dialogs: inflates [getLayoutId], then finds the views ([initView]), fills them
 * from the arguments ([bindArguments]) and hooks up the clicks ([bindListeners]).
 */
abstract class BaseDialog : DialogFragment() {
    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    open fun bindArguments() {}

    open fun bindListeners() {}

    /** Whether a touch outside the dialog closes it. */
    open fun isCancelableOutside(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        bindArguments()
        bindListeners()
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(isCancelableOutside())
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Shows the dialog over [activity] unless it is already shown or the activity is going away. */
    fun showDialog(activity: FragmentActivity) {
        if (isAdded || activity.isFinishing || activity.isDestroyed) return
        show(activity.supportFragmentManager, javaClass.simpleName)
    }
}
