package ralvirix.voceqpad.com.br.ralvirix.util

import android.view.View

object AnimationsCustomUtil {

    /**
     * Fades the view in from fully transparent to fully opaque over duration milliseconds.
     */
    fun startAnimationFade(view: View, duration: Long) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
    }
}
