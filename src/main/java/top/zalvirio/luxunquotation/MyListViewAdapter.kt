/*
 * Adapts a list of Result objects to list_item rows, reusing recycled rows through a MyViewHolder
 * kept in each view's tag. Each row title joins volume and title with a single space, and the body
 * shows the sentence.
 */
package top.zalvirio.luxunquotation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.util.ArrayList

class MyListViewAdapter(val list: ArrayList<Result>, val context: Context):BaseAdapter(){
    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v=convertView
        val holder:MyViewHolder
        // A row is inflated only when no recycled view is supplied; afterwards the stored holder
        // avoids repeating the findViewById lookups.
        if(v==null){
            v=View.inflate(context,R.layout.list_item,null)
            holder=MyViewHolder(v)
            v!!.tag = holder
        }else{
            holder=v.tag as MyViewHolder
        }
        holder.title.text = list[position].volume + " " + list[position].title
        holder.content.text=list[position].sentence
        return v
    }

    override fun getItemId(position:Int): Long {
        return position.toLong()
    }

}
