/*
 * Checks RecognitionResultAdapter's list operations and the rows it builds in a Robolectric
 * ListView laid out at 480 by 800 pixels. The tests expect that addIndex inserts, setData replaces
 * at an index, removeIndexList also removes items equal to the one removed, loadMore keeps the
 * first list it is given and appends later ones to it, and refreshItem changes only a row that is
 * on screen.
 */
package com.fenrorex.module.ai_recognition

import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonDataAdapterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val adapter = RecognitionResultAdapter(context)
    /**
     * Attaching the adapter to a ListView lets layOut create real rows from it.
     */
    private val list = ListView(context).also { it.adapter = adapter }

    /**
     * The double bang makes a test fail outright if getData returns null.
     */
    private fun names() = adapter.getData()!!.map { it.content }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Without an exact measure and layout the ListView has no child rows to inspect.
     */
    private fun layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }

    @Test
    fun theListApiChangesTheDataAndTheRowsShowIt() {
        adapter.add(RecognitionResultEntity("a", 87))
        adapter.addAll(listOf(RecognitionResultEntity("b"), RecognitionResultEntity("c")))
        adapter.addIndex(RecognitionResultEntity(), 0)
        adapter.setData(RecognitionResultEntity("y", 50), 1)
        // Trace: add gives [a], addAll gives [a, b, c], addIndex at 0 gives [null, a, b, c] and
        // setData at 1 gives [null, y, b, c].
        assertEquals(listOf(null, "y", "b", "c"), names())

        layOut()
        assertEquals(4, list.childCount)
        // The entity built with no arguments shows an empty name and 0%.
        assertEquals("" to "0%", text(list.getChildAt(0), R.id.tv_name) to text(list.getChildAt(0), R.id.tv_progress))
        val row = adapter.getView(1, null, list)!!
        assertEquals("y" to "50%", text(row, R.id.tv_name) to text(row, R.id.tv_progress))
        assertEquals(50, row.findViewById<ProgressBar>(R.id.view_progress).progress)
        // Passing the row as the convertView is expected to reuse it and rebind it to item 2.
        assertSame(row, adapter.getView(2, row, list))
        assertEquals("b", text(row, R.id.tv_name))

        adapter.remove(0)
        adapter.remove(adapter.getItem(0))
        // Removing by index and then by item turns [null, y, b, c] into [y, b, c] and then into
        // [b, c].
        assertEquals(listOf("b", "c"), names())
        adapter.clear()
        assertEquals(0, adapter.count)
    }

    @Test
    fun removeIndexListRemovesTheItemsAndTheirEquals() {
        adapter.addAll(listOf(RecognitionResultEntity("a"), RecognitionResultEntity("b"), RecognitionResultEntity("a")))
        // Removing index 0, the first a, also takes out the second, equal a.
        adapter.removeIndexList(listOf(0))
        assertEquals(listOf("b"), names())
    }

    @Test
    fun loadMoreAdoptsTheFirstListThenAppends() {
        val first = mutableListOf(RecognitionResultEntity("a"))
        adapter.loadMore(first)
        adapter.loadMore(mutableListOf(RecognitionResultEntity("b")))
        // The same list object is expected back, not a copy, with the second list appended to it.
        assertSame(first, adapter.getData())
        assertEquals(listOf("a", "b"), names())
    }

    @Test
    fun refreshItemRedrawsOnlyAVisibleRow() {
        adapter.addAll((0 until 50).map { RecognitionResultEntity("$it") })
        layOut()

        // Row 1 is on screen after layout, so both its view and the data change.
        adapter.refreshItem(list, 1, RecognitionResultEntity("new", 10))
        assertEquals("new", text(list.getChildAt(1), R.id.tv_name))
        assertEquals("new", adapter.getItem(1).content)

        // Row 49 is not among the rows laid out in 800 pixels, and its data is expected to stay as
        // it was.
        adapter.refreshItem(list, 49, RecognitionResultEntity("far"))
        assertEquals("49", adapter.getItem(49).content)
    }
}
