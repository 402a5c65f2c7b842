/*
 * Shows the subject list for choosing a target and shares an activity-scoped view model with the
 * area-selection screen. Tapping a row records the subject, saves it and closes the host activity.
 * The area label navigates to area selection, and the skip label closes the activity and raises
 * the skip flag. The view model's live data drive skip visibility, the highlighted row, the area
 * label and the list contents, all observed against the view lifecycle.
 */
package com.beltevan.phone.android.business.select.target

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.select.SelectProvinceSubjectViewModel

class SelectTargetFragment: BaseFragment() {
    /**
     * Scoped to the activity, so this screen and the area screen read and write the same selection
     * state.
     */
    private val viewModel: SelectProvinceSubjectViewModel by activityViewModels()
    private val targetAdapter : SelectTargetAdapter by lazy {
        SelectTargetAdapter(arrayListOf())
    }
    /**
     * Each access looks the view up again through requireView, so these getters only work while
     * the fragment's view exists.
     */
    private val rvList get() = requireView().findViewById<RecyclerView>(R.id.rvList)
    private val tvSelectArea get() = requireView().findViewById<TextView>(R.id.tvSelectArea)
    private val tvSkip get() = requireView().findViewById<TextView>(R.id.tvSkip)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_target, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        targetAdapter.setOnItemClickListener { adapter, view, position ->
            val subject = targetAdapter.data[position]
            viewModel.selectSubject(subject)
            viewModel.saveSelection()
            requireActivity().finish()
        }
        rvList.adapter = targetAdapter
        rvList.layoutManager = LinearLayoutManager(requireContext())
        tvSelectArea.setOnClickListener {
            navigateToSelectArea()
        }
        tvSkip.setOnClickListener {
            requireActivity().finish()
            // finish() does not stop this block, so the skip flag is still set on the shared view
            // model after the close is requested.
            viewModel.setSkip(true)
        }

    }

    private fun navigateToSelectArea() {
        NavHostFragment.findNavController(this).navigate(R.id.action_selectTargetFragment_to_selectAreaFragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.canSkip.observe(viewLifecycleOwner, Observer {
            // Invisible rather than gone keeps the label's layout space, and a null value counts
            // as hidden.
            tvSkip.visibility = if (it == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        })
        viewModel.selectedSubjectLive.observe(viewLifecycleOwner, Observer {
            targetAdapter.updateSelectedId(it.id)
        })
        viewModel.selectedProvinceLive.observe(viewLifecycleOwner, Observer {
            it?.let {
                tvSelectArea.text = it.name
            }
        })
        viewModel.subjects.observe(viewLifecycleOwner, Observer {
            // Clearing and then adding replaces the whole list instead of appending to earlier
            // results.
            targetAdapter.data.clear()
            targetAdapter.addData(it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
