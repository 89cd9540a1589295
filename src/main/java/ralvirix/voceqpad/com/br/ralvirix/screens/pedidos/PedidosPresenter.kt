/*
 * Loads the user's orders page by page for a PedidosContract view and forwards the list's button
 * taps to it. loadPedidos keeps the page to request in pagina. A fresh load resets it to 1 and
 * shows the shimmer, while a more load advances it first and appends the result. Each click method
 * passes its argument straight to the view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Pages through the user's orders (pages of 10, from 1) and turns them into list rows; as the
 * adapter's listener it hands each row's buttons to the view.
 */
class PedidosPresenter(
    private val context: Context,
    override var view: PedidosContract.UserView?,
    private val apiClient: ApiClient
) : PedidosContract.UserActionsListener<PedidosContract.UserView> {

    private var pagina = 1

    /**
     * The newest order's comanda id, taken from the first page; 0 while there is none.
     */
    override var ultimoPedido: Int = 0
        private set

    override fun loadPedidos(more: Boolean) {
        if (more) {
            // Advanced before the request is sent, so the first more call after a fresh load asks
            // for page 2.
            pagina++
        } else {
            pagina = 1
            view?.showShimmer(true)
        }
        apiClient.obterPedidos(pagina,
            {
                // Each order becomes a Pedido list row; a null list gives an empty page.
                val pedidos: ArrayList<ListItem> = ArrayList(it.pedidos.orEmpty().map { pedido -> Pedido(pedido) })
                if (more) {
                    // An appended page leaves ultimoPedido, the shimmer and the empty state
                    // untouched.
                    view?.showMorePedidos(pedidos)
                } else {
                    ultimoPedido = it.pedidos?.firstOrNull()?.comandaBalcaoId ?: 0
                    view?.showShimmer(false)
                    view?.showEmpty(pedidos.isEmpty())
                    view?.showPedidos(pedidos)
                }
            },
            {
                if (more) {
                    // A failed extra page is handed on as an empty page, while a failed first load
                    // shows the empty state.
                    view?.showMorePedidos(arrayListOf())
                } else {
                    view?.showShimmer(false)
                    view?.showEmpty(true)
                }
                // Both failure paths also show the error bar.
                view?.showSenakBarTop(context.getString(R.string.home_pedidos_erro), false, 0)
            })
    }

    override fun onComprovanteClick(pedido: PedidoResponse) {
        view?.showPedido(pedido)
    }

    override fun onRefazerPedidoClick(pedido: ListItem) {
        view?.refazerPedido(pedido)
    }

    override fun onCardapioClick(estabelecimento: Estabelecimento) {
        view?.setCardapioQRCodeListener(estabelecimento)
    }

    override fun onCarrinhoClick() {
        view?.irParaCarrinho()
    }
}
