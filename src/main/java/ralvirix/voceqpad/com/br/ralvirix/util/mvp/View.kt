/*
 * A marker interface with no members; Presenter<T : View> is bounded by it, so any screen
 * interface can serve as a presenter's view.
 */
package ralvirix.voceqpad.com.br.ralvirix.util.mvp

interface View
