/*
 * Fills the passage view either from TextSearch, with the hit's sentence highlighted in yellow, or
 * with text carried in the Intent. The title comes from the Intent in both cases.
 */
package top.zalvirio.luxunquotation

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows one passage under the "title" extra. Type "result" finds the passage by its id and marks
 * the hit's sentence s..e; type "passage" shows the "text" extra as it is.
 */
class ViewPassageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_passage)
        title = intent.getStringExtra("title")
        val view = findViewById<TextView>(R.id.passage_text)
        if (intent.getStringExtra("type") == "result") {
            // A missing extra falls back to 0, giving passage 0 and an empty span from 0 to 0. s
            // and e must lie within the passage's text, or setSpan throws.
            val text = SpannableString(TextSearch.getText(intent.getIntExtra("id", 0)))
            text.setSpan(BackgroundColorSpan(Color.YELLOW), intent.getIntExtra("s", 0),
                intent.getIntExtra("e", 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.text = text
        } else {
            view.text = intent.getStringExtra("text")
        }
    }
}
