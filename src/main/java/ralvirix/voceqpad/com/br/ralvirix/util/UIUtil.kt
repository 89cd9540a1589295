package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.Toast
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import ralvirix.voceqpad.com.br.ralvirix.R

class UIUtil(private val context: Context) {

    fun shortToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the image at path: an http(s) address is downloaded off the main thread, anything
     * else is read as a local file. An empty path shows ic_no_product; with placeholder it is
     * also shown until the image arrives, and stays when the image can't be loaded.
     */
    fun showImageFromPath(imageView: ImageView, path: String?, placeholder: Boolean = false) {
        if (path.isNullOrEmpty()) {
            imageView.setImageResource(R.drawable.ic_no_product)
            return
        }
        if (placeholder) {
            imageView.setImageResource(R.drawable.ic_no_product)
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            Thread {
                val bitmap = try {
                    val conexao = URL(path).openConnection() as HttpURLConnection
                    try {
                        conexao.inputStream.use { BitmapFactory.decodeStream(it) }
                    } finally {
                        conexao.disconnect()
                    }
                } catch (e: IOException) {
                    null
                }
                if (bitmap != null) {
                    Handler(Looper.getMainLooper()).post { imageView.setImageBitmap(bitmap) }
                }
            }.start()
        } else {
            BitmapFactory.decodeFile(path)?.let { imageView.setImageBitmap(it) }
        }
    }
}
