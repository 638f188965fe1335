/*
 * Caches a row's title and content TextViews, looked up once when the row is inflated.
 */
package top.zalvirio.luxunquotation

import android.view.View
import android.widget.TextView

class MyViewHolder(var viewItem:View) {
    var title:TextView = viewItem.findViewById<View>(R.id.title) as TextView
    var content:TextView = viewItem.findViewById<View>(R.id.content) as TextView
}
