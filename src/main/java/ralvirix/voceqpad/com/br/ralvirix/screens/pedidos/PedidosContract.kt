/*
 * Defines the MVP contract between the orders screen and its presenter. UserView holds what the
 * presenter calls to draw the list, toggle loading states and open other screens.
 * UserActionsListener holds what the activity calls. It also extends the adapter's
 * OnPedidosListern, so the adapter sends row events straight to the presenter.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos

import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter.PedidoAbertoAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface PedidosContract {

    interface UserView : View {
        fun showPedidos(listItem: ArrayList<ListItem>)
        fun showShimmer(show: Boolean)
        fun showMorePedidos(listItem: ArrayList<ListItem>)
        fun setCardapioQRCodeListener(item: Estabelecimento)
        fun showEmpty(show: Boolean)
        fun showProgress(show: Boolean)
        fun showPedido(pedido: PedidoResponse)
        fun finishScreen()
        fun irParaCarrinho()
        fun showSenakBarTop(msg: String, sucess: Boolean, color: Int)
        fun refazerPedido(pedido: ListItem)
    }

    interface UserActionsListener<T : View> : Presenter<T>, PedidoAbertoAdapter.OnPedidosListern {
        /**
         * The activity calls it with more false once on create, and with true when scrolling near
         * the end of the list.
         */
        fun loadPedidos(more: Boolean = false)
        /**
         * Read by the activity each time it replaces or appends adapter data.
         */
        val ultimoPedido: Int
    }
}
