/*
 * Shows the province picker as a three-column grid, fed by the activity-scoped province view
 * model. onViewCreated wires up the title bar and the list. onActivityCreated then observes the
 * province list, the selected province and the skip flag, each tied to the view lifecycle. Tapping
 * a province stores it and navigates to the target screen, and tapping skip finishes the activity.
 */
package com.beltevan.phone.android.business.select.area

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.select.SelectProvinceSubjectViewModel
import com.beltevan.phone.android.utils.SpannableUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView

class SelectAreaFragment : BaseFragment() {
    /**
     * Scoped to the activity, so the selection and the skip flag outlive this fragment and are
     * shared with the activity's other fragments.
     */
    private val provinceViewModel: SelectProvinceSubjectViewModel by activityViewModels()
    private val sections = arrayListOf<AreaSection>()
    private val areaAdapter by lazy {
        AreaAdapter(arrayListOf())
    }
    /**
     * Each access looks the view up again through requireView, so these work only while the
     * fragment has a view and throw otherwise.
     */
    private val rvList get() = requireView().findViewById<RecyclerView>(R.id.rvList)
    private val tvPageTitle get() = requireView().findViewById<TextView>(R.id.tvPageTitle)
    private val tvSkip get() = requireView().findViewById<TextView>(R.id.tvSkip)

    private fun navigateToSelectTarget() {
        NavHostFragment.findNavController(this).navigate(R.id.action_selectAreaFragment_to_selectTargetFragment)
    }

    private fun setupRecyclerView() {
        areaAdapter.setList(sections)
        rvList.apply {
            // This span count must match the one given to the decoration, which derives each
            // item's column from it.
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(
                AreaItemDecoration(
                    3
                )
            )
            adapter = areaAdapter
            //选择省份，然后跳转到选择目标页面
            areaAdapter.setOnItemClickListener { _, _, position ->
                val areaSection = areaAdapter.data[position]
                // Title rows ignore taps.
                when (areaSection) {
                    is AreaEntity -> {
                        // The province goes into the shared view model before navigating, so it is
                        // already set when the next screen is shown.
                        provinceViewModel.selectProvince(areaSection.provinceEntity)
                        navigateToSelectTarget()
                    }
                    is AreaTitle -> {

                    }
                }
            }
        }
    }

    private fun setupTitleBar() {
        val spannable = SpannableUtils.highlight(
            requireContext(),
            requireContext().getString(R.string.select_area_title),
            R.color.colorPrimary,
            "1"
        )
        tvPageTitle.apply {
            text = spannable
        }

        tvSkip.apply {
            setOnClickListener {
                // finish only schedules the end of the activity, so the skip flag is still set
                // afterwards.
                requireActivity().finish()
                provinceViewModel.setSkip(true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitleBar()
        setupRecyclerView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        provinceViewModel.provinces.observe(viewLifecycleOwner) { allProvinces ->
            allProvinces?.let {
                // For example, provinces A (hot), B and C (hot) give the rows: hot title, A, C,
                // all title, B. Input order is kept within each group, and both titles are added
                // even when a group is empty.
                val (hotProvinces, otherProvinces) = it.partition { provinceEntity ->
                    provinceEntity.isHotProvince
                }
                val compositeProvinces = arrayListOf<AreaSection>().apply {
                    add(
                        AreaTitle("热门地区")
                    )
                    addAll(hotProvinces.map { provinceEntity ->
                        AreaEntity(
                            provinceEntity
                        )
                    })
                    add(
                        AreaTitle("全部地区")
                    )
                    addAll(otherProvinces.map { provinceEntity ->
                        AreaEntity(
                            provinceEntity
                        )
                    })
                }
                areaAdapter.data.clear()
                areaAdapter.setList(
                    compositeProvinces
                )
            }
        }
        provinceViewModel.selectedProvinceLive.observe(viewLifecycleOwner) {
            // A null selection clears the highlight from every row.
            areaAdapter.setSelectedId(it?.id)
        }
        provinceViewModel.canSkip.observe(viewLifecycleOwner) {
            tvSkip.apply {
                // Only an explicit true shows skip; false or null hide it, and INVISIBLE keeps its
                // layout space.
                visibility = if (it == true) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_area, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
