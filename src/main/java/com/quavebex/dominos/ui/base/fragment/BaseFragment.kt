/*
 * Base for screens: onCreateView wraps the subclass's binding in a disabled SwipeRefreshLayout,
 * onViewCreated links the view model and runs the subclass's setup, and onDestroyView drops every
 * reference to the views.
 */
package com.quavebex.dominos.ui.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorHandler

/**
 * Inflates the screen's binding inside a pull-to-refresh layout, which stays off until enableRefresh, and
 * hands the screen to its view model as the view.
 */
abstract class BaseFragment<B : ViewBinding, V, VM : BaseViewModel> : Fragment() {
    var binding: B? = null
        private set
    var errorHandler: ErrorHandler? = null
        private set
    private var refreshLayout: SwipeRefreshLayout? = null

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): B

    abstract fun getViewModel(): VM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SwipeRefreshLayout(inflater.context).apply {
            isEnabled = false
            addView(inflateBinding(inflater, this).also { binding = it }.getRoot())
            refreshLayout = this
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the subclass hooks, so setupToolbar and onViewCreated() can already rely on
        // the view model's view and on errorHandler.
        getViewModel().view = this
        errorHandler = ErrorHandler(requireContext())
        setupToolbar()
        onViewCreated()
    }

    open fun setupToolbar() {}

    fun setToolbarTitle(@StringRes title: Int) = requireActivity().setTitle(title)

    open fun onViewCreated() {}

    fun enableRefresh() {
        refreshLayout?.isEnabled = true
        refreshLayout?.setOnRefreshListener(::onRefresh)
    }

    /**
     * Subclasses that enable refresh call this when loading ends; otherwise the spinner keeps
     * turning.
     */
    fun stopRefreshing() {
        refreshLayout?.isRefreshing = false
    }

    open fun onRefresh() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the view model's view keeps it from holding a fragment whose views are gone,
        // since the view model outlives them.
        getViewModel().view = null
        binding = null
        refreshLayout = null
    }
}
