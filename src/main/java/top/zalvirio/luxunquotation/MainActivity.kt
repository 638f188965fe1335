/*
 * Serves two screens from one layout, chosen by the "type" intent extra. With no extra, it loads
 * the bundled quotation data on a worker thread and wires up search, volume browsing and the about
 * link. With "about", it relabels the same views for feedback, an about blurb and the policy page.
 * The worker thread and InfoClient calls reach the UI through a main-thread Handler, where what 1
 * re-enables the button and what 0 shows default_msg. The device notice is sent only once the
 * privacy flag in shared preferences has been set.
 */
package top.zalvirio.luxunquotation

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    /**
     * Text the handler shows on a what-0 message. It is read when the message is handled, so
     * set_msg must run before that message arrives for the new text to appear.
     */
    private var default_msg = ""
    fun set_msg(m: String) {
        default_msg = m
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views even when messages come from the loader
     * thread.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if(msg?.what == 0){
                findViewById<TextView>(R.id.textView2).text = default_msg
            }else if(msg?.what == 1){
                findViewById<Button>(R.id.button).text = "搜索"
                findViewById<Button>(R.id.button).isEnabled = true
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Null on a normal launch; the about button relaunches this activity with "about". Any
        // other value leaves the bare layout with no listeners attached.
        val type = intent.extras?.get("type")
        if (type == null) {
            // Both assets are opened here but read on the worker thread. The map stream is wrapped
            // in a buffered reader, while the text stream is passed on raw.
            val data_text_stream = applicationContext.assets.open("data_text")
            val data_map_stream = applicationContext.assets.open("data_map")
            val data_map_reader = data_map_stream.reader().buffered()
            // Disabling the button before the thread starts keeps search_text from running until
            // load_file has finished and message 1 re-enables it.
            findViewById<Button>(R.id.button).text = "正在载入"
            findViewById<Button>(R.id.button).isEnabled = false
            object : Thread() {
                override fun run() {
                    TextSearch.load_file(data_text_stream, data_map_reader)
                    handler.sendEmptyMessage(1)
                }
            }.start()

            //send information
            var notice: String = "version: " + packageManager.getPackageInfo(packageName, 0).versionName + "\t"
            // The notice is a tab-separated line of the app version and Build fields. It is built
            // now but sent only once consent is recorded.
            notice += "board: " + Build.BOARD + "\tBRAND: " + Build.BRAND
            notice += "\tsystemVersion: " + Build.VERSION.RELEASE
            notice += "\tPRODUCT: " + Build.PRODUCT
            notice += "\tFINGERPRINT: " + Build.FINGERPRINT
            notice += "\tfrom: yingyongbao"


            //do list
            findViewById<Button>(R.id.button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val msg = findViewById<EditText>(R.id.editText).text.toString()
                    // Queries are sent with no context or handler, so no reply is routed back to
                    // this screen.
                    InfoClient.send("query\t"+msg, null, null, 0)
                    val listData: ArrayList<Result> = TextSearch.search_text(msg, 0, 300)
                    // An empty result shows the not-found text in place. Otherwise the ArrayList
                    // travels through the Serializable overload of putExtra, so each Result must
                    // serialize as well.
                    if (listData.size == 0) {
                        findViewById<TextView>(R.id.textView2).text =
                            "没有找到鲁迅先生的这句话，这有可能是我们搜集的材料不够全面导致的，如果您知道这句话的出处希望您可以告诉我们，我们会非常感谢您的帮助，并不断改进我们的软件。"
                    } else {
                        val intent = Intent(this@MainActivity, ListView::class.java)
                        intent.putExtra("type", "result")
                        intent.putExtra("data", listData)
                        startActivity(intent)
                    }
                }
            })
            findViewById<Button>(R.id.button2).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(this@MainActivity, ListView::class.java)
                    intent.putExtra("type", "volume")
                    startActivity(intent)
                }
            })

            //about page
            findViewById<Button>(R.id.button3).setOnClickListener(object : OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(this@MainActivity, MainActivity::class.java)
                    intent.putExtra("type", "about")
                    startActivity(intent)
                }
            })

            //dialog for privacy policy
            var sp=getSharedPreferences("default", MODE_PRIVATE)
            // The flag defaults to false, so the dialog shows on first launch. Closing it without
            // accepting stores nothing, so it shows again on the next launch.
            if(!sp.getBoolean("accept_privacy_policy",false)){ //if not accept_privacy_policy
                val build = AlertDialog.Builder(this)
                    .setMessage("本 APP 完全免费，且无任何广告和后台任务，但是使用过程中会访问网络，也会收集一些使用信息帮助我们提升体验（仅使用少量网络流量），开始使用前请接受隐私声明。")
                    .setTitle("隐私声明与用户协议")
                    .setPositiveButton("接受",object: DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface?, p1: Int) {
                            var editor=sp.edit()
                            editor.putBoolean("accept_privacy_policy",true)
                            // apply writes asynchronously, and the notice goes out in the same
                            // click without waiting for the write to finish.
                            editor.apply()
                            InfoClient.send(notice, this@MainActivity, handler, 0)
                        }
                    })
                    .setNeutralButton("查看隐私声明与用户协议",object:DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface?, p1: Int) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.setData(Uri.parse("http://quotes.example/privacy-policy.html"))
                            startActivity(intent)
                        }
                    })
                build
                    .create()
                    .show()
            } else {
                // Passes what 0, which the handler maps to showing default_msg in textView2. The
                // notice waits for consent: until then "接受" above sends it.
                InfoClient.send(notice, this, handler, 0)
            }
        } else if (type == "about") {
            // The about screen reuses activity_main, relabeling each view and swapping listeners
            // rather than loading a separate layout.
            findViewById<TextView>(R.id.textView).text = "反馈内容"
            findViewById<Button>(R.id.button).text = "提交反馈"
            findViewById<TextView>(R.id.textView2).text = "请填写您要反馈的内容，如果你希望我们与您联系请在反馈内容中留下您的联系方式，非常感谢您的反馈。"
            findViewById<Button>(R.id.button2).text = "关于"
            findViewById<Button>(R.id.button3).text="隐私声明与用户协议"
           findViewById<Button>(R.id.button).setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    val msg =
                        findViewById<EditText>(R.id.editText).text.toString()
                    // Feedback passes what 1, the code the handler uses to set this button's text
                    // back to "搜索" and enable it.
                    InfoClient.send("feedback\t"+msg, this@MainActivity, handler, 1)
                }
            })
            findViewById<Button>(R.id.button2).setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    findViewById<TextView>(R.id.textView2).text =
                        "这款应用通过在鲁迅全集中检索您输入的话，判断这句话是否出自鲁迅先生的文章。由于所需数据已经内置在应用中，所以本应用性能良好，且不耗费网络流量（除反馈功能外）"
                }
            })
            findViewById<Button>(R.id.button3).setOnClickListener(object:OnClickListener{
                override fun onClick(p0: View?) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.setData(Uri.parse("http://quotes.example/privacy-policy.html"))
                    startActivity(intent)
                }
            })
        }
    }
}
