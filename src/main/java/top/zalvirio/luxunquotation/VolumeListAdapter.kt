/*
 * Backs a list of plain strings, one row each, with the row's title set to the string and its
 * content left empty.
 */
package top.zalvirio.luxunquotation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.util.ArrayList

/**
 * Each row shows one volume as its title.
 */
class VolumeListAdapter(val list:ArrayList<String>, val context: Context):BaseAdapter(){
    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A MyViewHolder is made only when a row is inflated and is kept in the row's tag, so a
        // recycled convertView reuses it.
        val v = convertView ?: View.inflate(context, R.layout.list_item, null).also { it.tag = MyViewHolder(it) }
        val holder = v.tag as MyViewHolder
        holder.title.text = list[position]
        holder.content.text = ""
        return v
    }

    override fun getItemId(position:Int): Long {
        return position.toLong()
    }
}
