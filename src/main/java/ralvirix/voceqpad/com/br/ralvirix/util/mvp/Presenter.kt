package ralvirix.voceqpad.com.br.ralvirix.util.mvp

/**
 * A presenter holds its view only while the screen lives; onDestroy lets it go.
 */
interface Presenter<T : View> {
    var view: T?

    fun onDestroy() {
        view = null
    }
}
