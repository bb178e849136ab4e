/*
 * Shows a checklist with one row per ECVoIPSetupManager.Codec constant, each ticked according to
 * whether the VoIP setup manager reports that codec as enabled. Tapping a row flips its tick,
 * passes the new state to the manager and saves it through SettingCodecUtil.saveCodecPreference,
 * which setUpCodec reads back later. The adapter reads the enabled state from the manager each
 * time a row is bound rather than keeping its own copy.
 */
package com.yuntongxun.plugin.common.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import com.yuntongxun.ecsdk.ECDevice
import com.yuntongxun.ecsdk.ECVoIPSetupManager
import com.yuntongxun.plugin.common.R
import com.yuntongxun.plugin.common.ui.ECSuperActivity

class SettingCodecUI : ECSuperActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActionBarTitle(R.string.ytx_str_setup_codec)

        initViews()
    }

    private fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view) as RecyclerView
        // Rows are the Codec constants in declaration order, so a list position identifies a codec
        // directly.
        val adapter = MyRecyclerAdapter(this, ECVoIPSetupManager.Codec.values())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    class MyRecyclerAdapter(context: Context, list: Array<ECVoIPSetupManager.Codec>): RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>() {

        private var context: Context? = context
        private var list: Array<ECVoIPSetupManager.Codec>? = list
        /**
         * Fetched once when the adapter is created; every bind and click reads and writes codec
         * state through this instance.
         */
        private var manager = ECDevice.getECVoIPSetupManager()

        override fun getItemCount(): Int {
            return list?.size as Int
        }

        /**
         * The tick comes from the manager on each bind, so a recycled holder never shows a stale
         * state. Each bind replaces the click listener with one that captures this position.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.name?.text = list!![position].name
            val enable = manager?.getCodecEnabled(list!![position])
            holder.name?.isChecked = enable!!
            holder.name?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The toggle runs first so that isChecked already holds the new value sent to
                    // the manager and to preferences.
                    holder.name!!.toggle()

                    manager?.setCodecEnabled(list!![position], holder.name?.isChecked!!)

                    SettingCodecUtil.saveCodecPreference(list!![position], holder.name!!.isChecked)

                    // Rebinding every row makes each tick reload its state from the manager.
                    notifyDataSetChanged()
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // The platform multiple-choice layout supplies the CheckedTextView with id text1 that
            // MyViewHolder looks up.
            val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)
            return MyViewHolder(view)
        }

        class MyViewHolder(view: View) : ViewHolder(view) {

            var name: CheckedTextView? = view.findViewById<CheckedTextView>(android.R.id.text1) as CheckedTextView

        }
    }

    companion object {
        fun startThisActivity(context: Context) {
            context.startActivity(Intent(context, SettingCodecUI::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ytx_layout_setting_codec
    }


}
