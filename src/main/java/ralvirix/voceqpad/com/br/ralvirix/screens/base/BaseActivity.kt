package ralvirix.voceqpad.com.br.ralvirix.screens.base

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * Base of the app's screens: the loading view and the message shown at the top of the screen.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Shows the loading view.
     */
    fun initLoadingExplosao(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Hides the loading view.
     */
    fun addFinishLoading(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Shows msg at the top of the screen over the color resource, with the drawable resource icon
     * before the text.
     */
    fun showSneakBarTop(root: View, msg: String, color: Int, icon: Int) {
        val snackbar = Snackbar.make(root, msg, Snackbar.LENGTH_LONG)
        val snackView = snackbar.view
        snackView.setBackgroundColor(ContextCompat.getColor(this, color))
        (snackView.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.gravity = Gravity.TOP
            snackView.layoutParams = it
        }
        snackView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            ?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        snackbar.show()
    }
}
