/*
 * Shows one list screen whose contents depend on the "type" extra: search results, all volumes, or
 * the passages of one volume. Each item click first reports itself to the server through
 * InfoClient with message type 0 and no activity or handler, so nothing comes back to the screen.
 * It then opens a passage viewer or another instance of this activity in passage mode, which gives
 * a volume-to-passage drill-down.
 */
package top.zalvirio.luxunquotation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ListView : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_view)
        // Only "result", "volume" and "passage" set an adapter, so any other value leaves the list
        // without one.
        val type = intent.extras?.get("type") as String
        if (type == "result") {
            // The caller must put an ArrayList of Result under "data". The element type is not
            // checked by this cast at runtime.
            val data = intent.extras?.get("data") as ArrayList<Result>
            val adapter = MyListViewAdapter(data, this)
            findViewById<android.widget.ListView>(R.id.list_view).adapter = adapter
            findViewById<android.widget.ListView>(R.id.list_view).setOnItemClickListener { parent, view, position, id ->
                val intent1 = Intent(this, ViewPassageActivity::class.java)
                // Click reports are tab-separated: an event name, then the volume and, where there
                // is one, the title.
                InfoClient.send("click-result\t${data[position].volume}\t${data[position].title}", null, null, 0)
                intent1.putExtra("type", "result")
                // The viewer receives the result's id and its s and e values instead of the text,
                // unlike passage mode, which sends the full text.
                intent1.putExtra("id", data[position].id)
                intent1.putExtra("title", "${data[position].volume} ${data[position].title}")
                intent1.putExtra("s", data[position].s)
                intent1.putExtra("e", data[position].e)
                startActivity(intent1)
            }
        } else if (type == "volume") {
            val data = TextSearch.getVolumeList()
            val adapter = VolumeListAdapter(data, this)
            findViewById<android.widget.ListView>(R.id.list_view).adapter = adapter
            findViewById<android.widget.ListView>(R.id.list_view).setOnItemClickListener { parent, view, position, id ->
                InfoClient.send("click-volume\t${data[position]}", null, null, 0)
                // Reopens this same activity with type "passage" and the chosen volume, which the
                // passage branch reads back.
                val intent1 = Intent(this, ListView::class.java)
                intent1.putExtra("type", "passage")
                intent1.putExtra("volume", data[position])
                startActivity(intent1)
            }
        } else if (type == "passage") {
            val volume = intent.extras?.get("volume") as String
            val data = TextSearch.getPassageList(volume)
            val adapter = PassageListAdapter(data, this)
            adapter.setVolume(volume)
            findViewById<android.widget.ListView>(R.id.list_view).adapter = adapter
            findViewById<android.widget.ListView>(R.id.list_view).setOnItemClickListener { parent, view, position, id ->
                InfoClient.send("click-passage\t${volume}\t${data[position]}", null, null, 0)
                val intent1 = Intent(this, ViewPassageActivity::class.java)
                intent1.putExtra("type", "passage")
                intent1.putExtra("title", "${volume} ${data[position]}")
                // The passage text is looked up at click time and carried whole inside the intent.
                intent1.putExtra("text", TextSearch.getText(volume, data[position]))
                startActivity(intent1)
            }
        }
    }
}
