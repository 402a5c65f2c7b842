/*
 * Shows the user's addresses in a paged, pull-to-refresh list where one can be picked, edited,
 * added or deleted. requestData fetches a page by offset, and populateList either replaces the
 * rows or appends to them, ending load-more on a short page. Edits and additions store the entry
 * in the activity-scoped AddressViewModel before navigating to the editor. In select mode a tap
 * instead returns the entry to the calling activity. Deletion asks for confirmation, calls the
 * service, and reloads from the start on success.
 */
package com.beltevan.phone.android.business.mine.address.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.business.mine.address.AddressViewModel
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import app.toast.ToastManager
import kotlinx.coroutines.launch

class AddressListFragment : BaseFragment() {
    private var footerView: View? = null
    private val adapter by lazy { AddressAdapter(ArrayList()) }
    /**
     * Scoped to the activity, so the title and address set here are seen by AddressActivity and by
     * other fragments of it.
     */
    private val addressViewModel: AddressViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        requestData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // AddressActivity observes this title and shows it in the action bar.
        addressViewModel.setTitle("我的地址")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_address_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the right button's listener starts the delete; the list is reloaded afterwards rather
     * than removing the row at position.
     */
    private fun buildDeleteDialog(addressEntity: AddressEntity, position: Int) {
        val builder = NewTextDialog.Builder()
        builder.setTitle("确认删除")
        builder.setLeftButtonText("取消")
        builder.setRightButtonText("确认")

        builder.setRightButtonClickListener {
            realDelete(addressEntity, position)
        }
        builder.build().show(parentFragmentManager, null)
    }

    private fun navigateToEditor(addressEntity: AddressEntity) {
        // Stores the entry in the shared model so it can be read after navigating to the editor.
        addressViewModel.setAddress(addressEntity)
        NavHostFragment.findNavController(this).navigate(R.id.action_addressListFragment_to_addAddressFragment)
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }

        // footerView is a field that outlives the view, as does the lazy adapter, so the check
        // keeps a recreated view from adding a second add-address footer.
        if (footerView == null) {
            footerView = View.inflate(requireContext(), R.layout.item_address_bottom_add, null).apply {
                this.setOnClickListener {
                    // Clears any earlier entry so the editor opens with no address, unlike
                    // navigateToEditor.
                    addressViewModel.setAddress(null)
                    NavHostFragment.findNavController(this@AddressListFragment).navigate(R.id.action_addressListFragment_to_addAddressFragment)
                }
            }
            footerView?.let { adapter.addFooterView(it) }
        }
        // In select mode a tap returns the entry to the caller as the "select_address" extra with
        // RESULT_OK and closes the activity; otherwise it opens the editor.
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.data[position] as? AddressEntity)?.let { item ->
                if (addressViewModel.selectMode) {
                    val data = Intent().apply {
                        putExtra("select_address", item)
                    }
                    activity?.setResult(Activity.RESULT_OK, data)
                    activity?.finish()
                } else {
                    navigateToEditor(item)
                }
            }
        }
        // Child clicks reach the listener below only for views registered here.
        adapter.addChildClickViewIds(R.id.tvDelete, R.id.tvEdit)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            (adapter.getItem(position) as? AddressEntity)?.let { data ->
                when (view.id) {
                    R.id.tvEdit -> navigateToEditor(data)
                    R.id.tvDelete -> buildDeleteDialog(data, position)
                }
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh reloads from offset 0, replacing the list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            requestData(false)
        }
    }

    /**
     * A refresh clears rows before appending. A page under 20 entries is treated as the last: 7
     * entries ends load-more, while exactly 20 leaves it open for another request.
     */
    private fun populateList(list: List<AddressEntity>, loadMore: Boolean) {
        if (!loadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun realDelete(addressEntity: AddressEntity, position: Int) {
        // Any exception is logged and treated like a failed delete; only a true result shows the
        // toast and reloads the list from the start.
        lifecycleScope.launch {
            showLoading()
            val result = try {
                MineRepository.mineService.deleteAddress(addressEntity.id).isSuccess()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=" + e.message)
                null
            }
            hideLoading()
            if (result == true) {
                ToastManager.showToastText("删除成功")
                requestData(false)
            }
        }
    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more stays off while a request runs, so scrolling can't start a second
            // overlapping page request.
            adapter.loadMoreModule.isEnableLoadMore = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
            // Appending uses the current row count as offset; for example, with 40 rows loaded it
            // asks for entries from 40.
            val offset = if (loadMore) adapter.data.size else 0
            val result = try {
                MineRepository
                    .mineService
                    .getMyAddress(offset)
                    .getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=" + e.message)
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            // The view may be gone by the time the request returns, hence the null-safe lookup
            // here.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)
            // A failed or thrown request leaves the existing rows unchanged.
            if (result != null)
                populateList(result, loadMore)
        }
    }
}
