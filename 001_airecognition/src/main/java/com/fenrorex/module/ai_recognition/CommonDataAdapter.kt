/*
 * Backs a ListView with a list of items of type T and row layouts given as resource ids. getView
 * gets a CommonViewHolder for the row, either by inflating the layout or by reading the holder
 * stored on a recycled view, and passes it to the subclass's convert. The mutators change datas
 * and then call notifyDataSetChanged. refreshItem instead rebinds one visible row in place.
 */
package com.fenrorex.module.ai_recognition

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView

abstract class CommonDataAdapter<T> : BaseAdapter {

    protected var datas: MutableList<T>? = null
    protected var context: Context? = null

    /**
     * Called from getView; type is the index into resourceId whose layout built the holder.
     */
    abstract fun convert(type: Int, holder: CommonViewHolder, data: T, position: Int)
    private var resourceId: IntArray? = null

    override fun getViewTypeCount(): Int {
        return resourceId!!.size
    }

    /**
     * Returns 0 here, so getView always uses resourceId[0]; an override must return a value from 0
     * until resourceId.size, or getView creates no holder and holder!! throws.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getCount(): Int {
        return datas?.count() ?: 0
    }

    override fun getItem(position: Int): T {
        return datas!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var holder: CommonViewHolder? = null
        for (i in resourceId!!.indices) {
            if (getItemViewType(position) == i) {
                holder = getViewHolder(context, parent, convertView, resourceId!![i])
                convert(i, holder, datas!![position], position)
            }
        }
        return holder!!.convertView
    }

    private fun getViewHolder(context: Context?, group: ViewGroup, v: View?, resourceId: Int): CommonViewHolder {
        return CommonViewHolder.get(context, v, group, resourceId)
    }

    constructor(context: Context) : super() {
        this.context = context
    }

    constructor(context: Context, data: MutableList<T>?, resourceId: IntArray) : super() {
        this.datas = data
        this.context = context
        this.resourceId = resourceId
    }


    fun getData(): MutableList<T>? {
        return datas
    }

    fun add(t: T) {
        if (datas == null)
            datas = ArrayList()
        datas!!.add(t)
        notifyDataSetChanged()
    }

    fun addAll(t: List<T>) {
        if (datas == null)
            datas = ArrayList()
        datas!!.addAll(t)
        notifyDataSetChanged()
    }

    fun addIndex(t: T, index: Int) {
        if (datas == null) {
            datas = ArrayList()
        }
        datas!!.add(index, t)
        notifyDataSetChanged()
    }

    fun setData(t: T, index: Int) {
        if (datas == null) {
            datas = ArrayList()
        }
        datas!![index] = t
        notifyDataSetChanged()
    }


    /**
     * Collects the items first and then removes them by value, so earlier removals do not shift
     * the indices still to be read; for [a, b, c] with indices [0, 2], both a and c are removed.
     */
    fun removeIndexList(index: List<Int>) {
        val removeList = ArrayList<T>()
        index.forEach {
            removeList.add(datas!![it])
        }

        datas!!.removeAll(removeList)
        notifyDataSetChanged()
    }

    fun remove(index: Int) {
        datas!!.removeAt(index)
        notifyDataSetChanged()
    }

    fun remove(t: T) {
        datas!!.remove(t)
        notifyDataSetChanged()
    }

    fun clear() {
        datas!!.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends to the current list, or adopts d itself as the list when none exists yet.
     */
    fun loadMore(d: MutableList<T>?) {
        if (datas != null) {
            datas!!.addAll(d!!)
        } else if (d != null)
            datas = d
        notifyDataSetChanged()
    }

    fun refresh(d: MutableList<T>?) {
        datas = d
        notifyDataSetChanged()
    }

    fun refreshItem(lv: ListView, position: Int, d: T) {
        val visibleFirstPosi = lv.firstVisiblePosition
        val visibleLastPosi = lv.lastVisiblePosition

        // Only an on-screen row has a child view: with firstVisiblePosition 10, position 12 maps
        // to child 2, whose tag holds its holder; for an off-screen row, neither the views nor
        // datas change.
        if ( visibleFirstPosi <= position && visibleLastPosi >= position) {
            val view = lv.getChildAt(position - visibleFirstPosi)
            val viewHolder = view.tag as CommonViewHolder
            for (i in resourceId!!.indices) {
                if (getItemViewType(position - visibleFirstPosi) == i) {
                    convert(getItemViewType(position), viewHolder, d, position)
                }
            }
            datas!![position] = d
        }
    }
}
