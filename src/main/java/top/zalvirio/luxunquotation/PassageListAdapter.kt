/*
 * Shows plain strings in the same list_item rows and holder pattern as MyListViewAdapter, with
 * every row titled by one shared volume string.
 */
package top.zalvirio.luxunquotation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.util.ArrayList

class PassageListAdapter(val list:ArrayList<String>, val context: Context):BaseAdapter(){
    private var volume = "";
    /**
     * setVolume does not notify the adapter, so rows already drawn keep the old title until their
     * next getView. Call it before attaching the adapter, or follow it with notifyDataSetChanged.
     */
    fun setVolume(v:String){volume = v}

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v=convertView
        val holder:MyViewHolder
        if(v==null){
            v=View.inflate(context,R.layout.list_item,null)
            holder=MyViewHolder(v)
            v!!.tag = holder
        }else{
            holder=v.tag as MyViewHolder
        }
        holder.title.text = volume
        holder.content.text=list[position]
        return v
    }

    override fun getItemId(position:Int): Long {
        return position.toLong()
    }

}
