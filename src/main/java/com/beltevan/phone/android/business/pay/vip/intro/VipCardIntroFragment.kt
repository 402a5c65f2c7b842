/*
 * Shows one VIP goods card with its title, intro text, intro picture, optional badge and a buy
 * button leading to order detail. The goods travel as a serializable argument set by newInstance,
 * are read back in onCreate and bound to the views in onViewCreated, so newInstance is what gives
 * the fragment content.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.pay.VipGoodsEntity
import com.beltevan.phone.android.view.ResizableImageView

class VipCardIntroFragment : Fragment() {

    /**
     * Set both in newInstance and in onCreate; the second covers a fragment the system recreates
     * with its empty constructor, where only the arguments survive.
     */
    var title: String? = null

    private var goods: VipGoodsEntity? = null

    private fun loadIntroImage(introPic: String?) {
        val img = requireView().findViewById<ResizableImageView>(R.id.ivVipCardIntro)
        Glide.with(img).load(introPic).into(img)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or mismatched argument leaves goods null, and onViewCreated then leaves
            // the layout's default views untouched.
            goods = it.getSerializable("VipGoodsEntity") as? VipGoodsEntity
            title = goods?.title
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_card_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        goods?.let { goods ->
            requireView().findViewById<TextView>(R.id.tvTitle).text = goods.title
            requireView().findViewById<TextView>(R.id.tvPriceDetail).text = goods.intro
            loadIntroImage(goods.intro_pic)
            if (!goods.badge.isNullOrBlank()) {
                val badge = requireView().findViewById<ImageView>(R.id.ivBadge)
                Glide.with(badge).load(goods.badge).into(badge)
            }
            requireView().findViewById<TextView>(R.id.tvBuy).setOnClickListener(OrderClickListener(goods, this))
        }
    }

    companion object Factory {
        fun newInstance(vipGoodsEntity: VipGoodsEntity): VipCardIntroFragment {
            val fragment = VipCardIntroFragment()
            val bundle = Bundle()
            bundle.putSerializable("VipGoodsEntity", vipGoodsEntity)
            fragment.arguments = bundle
            fragment.title = vipGoodsEntity.title
            return fragment
        }
    }
}
