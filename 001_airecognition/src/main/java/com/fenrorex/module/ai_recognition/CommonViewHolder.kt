/*
 * Wraps one inflated row view and caches lookups of its child views so repeated binds skip
 * findViewById. The constructor inflates the layout and stores the holder in the view's tag. The
 * companion's get either builds a new holder or reads that tag back from a recycled view, which is
 * how CommonDataAdapter reuses rows. The setters return the holder so calls can be chained.
 */
package com.fenrorex.module.ai_recognition

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference

class CommonViewHolder {

    var convertView: View? = null
    /**
     * Child views keyed by id and held weakly; only successful lookups are stored.
     */
    private var views:SparseArray<WeakReference<View>> = SparseArray()
    val context: Context?

    constructor(context: Context?, group: ViewGroup?, resourceId: Int?) {
        this.context = context
        // attachToRoot is false because the ListView adds the returned row itself.
        convertView = LayoutInflater.from(this.context).inflate(resourceId!!, group, false)
        convertView!!.tag = this
    }

    fun <T : View> getViewByResourceId(resourceId: Int): T? {
        //如果一个view不存在，通过最慢的API（<T : View?> findViewById）获取到这个view
        //获取这个view的弱引用
        val viewWeakReference = views.get(resourceId)
        val view = if ((viewWeakReference == null)) convertView!!.findViewById<View>(resourceId)
            .also { //将这个view放入views缓存中
                if (it != null) {
                    views.put(resourceId, WeakReference(it))
                }
            } else  //弱应用中这个view还存在，获取到这个view
            viewWeakReference.get()
        return view as T?
    }

    fun setOnClickListener(resourceId: Int, listener: View.OnClickListener): CommonViewHolder {
        getViewByResourceId<View>(resourceId)!!.setOnClickListener { listener.onClick(it) }
        return this
    }

    fun setOnLongClickListener(resourceId: Int, listener: View.OnLongClickListener): CommonViewHolder {
        getViewByResourceId<View>(resourceId)!!.isLongClickable = true
        getViewByResourceId<View>(resourceId)!!.setOnLongClickListener(listener)
        return this
    }

    fun setText(resourceId: Int, textResourceId: Int): CommonViewHolder {
        val view = getViewByResourceId<TextView>(resourceId)
        view!!.text = context!!.getString(textResourceId)
        return this
    }

    fun setText(resourceId: Int, text: String): CommonViewHolder {
        val view = getViewByResourceId<TextView>(resourceId)
        view!!.text = text
        return this
    }

    companion object {
        /**
         * A non-null view must have been inflated by this class, since its tag is cast to
         * CommonViewHolder; in that case resId is ignored.
         */
        fun  get(context: Context?, view: View?, group: ViewGroup,  resId: Int?): CommonViewHolder {
            val holder: CommonViewHolder
            if (view == null)
                holder = CommonViewHolder(context, group, resId)
            else {
                holder = view.tag as CommonViewHolder
            }
            return holder
        }
    }
}
