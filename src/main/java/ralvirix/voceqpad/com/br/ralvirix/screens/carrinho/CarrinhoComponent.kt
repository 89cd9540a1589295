package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context

/**
 * Hand-written stand-in for a dependency-injection component: the cart view builds one with its
 * context and the presenter asks it, from attachView, for what it needs.
 */
class CarrinhoComponent(private val context: Context) {

    fun inject(presenter: CarrinhoPresenter) {
        presenter.attachContext(context)
    }
}
