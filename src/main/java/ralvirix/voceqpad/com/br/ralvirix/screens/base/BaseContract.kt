/*
 * Declares the contract between the shared base screen and its presenter. The view side adds
 * nothing to View, while the listener, as a Presenter bound to a View subtype, offers the calls
 * for pending addresses, app settings, the referral value and the contact, cart, order and event
 * syncing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface BaseContract {

    interface UserView : View

    interface UserActionsListener<T : View> : Presenter<T> {
        fun enviarEnderecosPendentes(enderecos: ArrayList<Endereco>)
        fun obterContatoEgoiId()
        fun loadConfiguracoesApp()
        fun criarContatoHubSpot(cadastro: Boolean)
        fun atualizarContatoHubSpot()
        /**
         * The two cart calls take different item types: this one takes List<PedidoItem> with a
         * comanda, and cartEgoi takes ArrayList<PedidoItemViewModel> without one.
         */
        fun cartHubSpot(comanda: String, total: Double, produtos: List<PedidoItem>)
        fun eventosHubSpot(tipo: String)
        fun criarContatoEgoi()
        fun atualizarContatoEgoi()
        fun cartEgoi(total: Double, produtos: ArrayList<PedidoItemViewModel>)
        fun orderEgoi(comanda: String, total: Double, produtos: List<PedidoItem>)
        fun eventosEgoi(tipo: Int)
        fun loadValorIndiqueAmigos()
    }
}
