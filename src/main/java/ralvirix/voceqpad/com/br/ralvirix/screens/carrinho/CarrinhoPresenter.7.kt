package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import android.os.Handler
import com.android.volley.Response
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusPagamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * Presenter for the cart screen. Each obterStatus* method queries one payment gateway and routes
 * the result to the view. The isKilo flag picks between the kilo purchase callbacks and the
 * regular ones.
 */
class CarrinhoPresenter(private val apiClient: ApiClient) : CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {
    /**
     * Context is nullable. The error path checks it, but the approval path casts it directly.
     */
    private var context: Context? = null
    private var view: CarrinhoContract.UserView? = null

    /**
     * This is subtracted from taxaTotalCarrinho's counterpart when logging a successful purchase,
     * so it should hold the full cart total including fees.
     */
    internal var valor_total: Double = 0.toDouble()
    private var taxaTotalCarrinho: Double = 0.toDouble()

    private var requestKilo: AdicionarPedidoRequest? = null
    private var responseKilo: PedidoResponse? = null

    override fun obterStatusVisaCheckout(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean) {
        // Only the Visa Checkout query is keyed by comandaBalcaoId. The Alelo, Ticket and Alpe
        // queries take no order identifier.
        apiClient.obterStatusVisaCheckout(pedido.comandaBalcaoId,
                Response.Listener { response ->
                    if (response.sucesso) {
                        val status = response.statusPagamento
                        // On approval, analytics receives the cart total minus its fees. For
                        // example, a total of 52.50 with 2.50 in fees logs 50.00. This cast needs
                        // context to be a non-null CarrinhoActivity, or the listener throws.
                        if (status == StatusPagamento.APROVADO.getValue()) {
                            (context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId,
                                    this.valor_total - this.taxaTotalCarrinho, pedido.pedidoItems)

                            // Only an approved payment stores the order and request on the
                            // presenter. Denials, timeouts and failures leave the previous values
                            // in place.
                            this.responseKilo = pedido
                            this.requestKilo = requestAdicionar
                            if (isKilo) {
                                // Give the backend time before validating the order over SignalR
                                Handler().postDelayed({ validateSignalR(pedido.comandaBalcaoId) }, 5000)
                                // The view is told the kilo purchase finished right away, before
                                // the delayed validation has run.
                                getView()?.finishCompraKilo()
                            } else
                                getView()?.finishProgressCompra(true, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.NEGADO.getValue()) {
                            // Denied and timed-out payments copy the gateway's error onto the
                            // order before it goes back to the view.
                            pedido.erroPagamento = response.erroPagamento
                            getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.TIMEOUT.getValue()) {
                            pedido.erroPagamento = response.erroPagamento
                            getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.PENDENTE.getValue()) {
                            // Payment still pending: query the status again
                            obterStatusVisaCheckout(pedido, requestAdicionar, isKilo)
                        }
                    } else {
                        // When sucesso is false, erroPagamento is not copied onto the order, so
                        // the view gets the order as it was passed in.
                        if (isKilo)
                            getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                        else
                            getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                },
                Response.ErrorListener { error ->
                    getView()?.finishProgress()
                    // Without a context the toast is skipped, but finishProgress has already run.
                    context?.let { UIUtil(it).shortToast("Não foi possivel realizar pedido.") }
                }
        )
    }

    /**
     * Same flow as obterStatusVisaCheckout. Here denied and timed-out payments also honour isKilo
     * and call finishProgressCompraKilo for kilo purchases.
     */
    override fun obterStatusAlelo(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean) {
        apiClient.obterStatusAlelo(
                Response.Listener { response ->
                    if (response.sucesso) {
                        // A status matching none of the four StatusPagamento values produces no
                        // view callback.
                        val status = response.statusPagamento
                        if (status == StatusPagamento.APROVADO.getValue()) {
                            (context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId,
                                    this.valor_total - this.taxaTotalCarrinho, pedido.pedidoItems)

                            this.responseKilo = pedido
                            this.requestKilo = requestAdicionar
                            if (isKilo) {
                                Handler().postDelayed({ validateSignalR(pedido.comandaBalcaoId) }, 5000)
                                getView()?.finishCompraKilo()
                            } else
                                getView()?.finishProgressCompra(true, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.NEGADO.getValue()) {
                            pedido.erroPagamento = response.erroPagamento
                            if (isKilo)
                                getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                            else
                                getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.TIMEOUT.getValue()) {
                            pedido.erroPagamento = response.erroPagamento
                            if (isKilo)
                                getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                            else
                                getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.PENDENTE.getValue()) {
                            // A pending status queries again immediately, with no wait between
                            // queries.
                            obterStatusAlelo(pedido, requestAdicionar, isKilo)
                        }
                    } else {
                        if (isKilo)
                            getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                        else
                            getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                },
                Response.ErrorListener { error ->
                    getView()?.finishProgress()
                    context?.let { UIUtil(it).shortToast("Não foi possivel realizar pedido.") }
                }
        )
    }

    override fun obterStatusTicket(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean) {
        apiClient.obterStatusTicket(
                Response.Listener { response ->
                    if (response.sucesso) {
                        val status = response.statusPagamento
                        if (status == StatusPagamento.APROVADO.getValue()) {
                            (context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId,
                                    this.valor_total - this.taxaTotalCarrinho, pedido.pedidoItems)

                            this.responseKilo = pedido
                            this.requestKilo = requestAdicionar
                            if (isKilo) {
                                Handler().postDelayed({ validateSignalR(pedido.comandaBalcaoId) }, 5000)
                                getView()?.finishCompraKilo()
                            } else
                                getView()?.finishProgressCompra(true, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.NEGADO.getValue()) {
                            pedido.erroPagamento = response.erroPagamento
                            if (isKilo)
                                getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                            else
                                getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.TIMEOUT.getValue()) {
                            pedido.erroPagamento = response.erroPagamento
                            if (isKilo)
                                getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                            else
                                getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.PENDENTE.getValue()) {
                            obterStatusTicket(pedido, requestAdicionar, isKilo)
                        }
                    } else {
                        if (isKilo)
                            getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                        else
                            getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                },
                Response.ErrorListener { error ->
                    getView()?.finishProgress()
                    context?.let { UIUtil(it).shortToast("Não foi possivel realizar pedido.") }
                }
        )
    }

    override fun obterStatusAlpe(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean) {
        apiClient.obterStatusAlpe(
                Response.Listener { response ->
                    if (response.sucesso) {
                        val status = response.statusPagamento
                        if (status == StatusPagamento.APROVADO.getValue()) {
                            (context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId,
                                    this.valor_total - this.taxaTotalCarrinho, pedido.pedidoItems)

                            this.responseKilo = pedido
                            this.requestKilo = requestAdicionar
                            if (isKilo) {
                                Handler().postDelayed({ validateSignalR(pedido.comandaBalcaoId) }, 5000)
                                getView()?.finishCompraKilo()
                            } else
                                getView()?.finishProgressCompra(true, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.NEGADO.getValue()) {
                            pedido.erroPagamento = response.erroPagamento
                            if (isKilo)
                                getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                            else
                                getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.TIMEOUT.getValue()) {
                            pedido.erroPagamento = response.erroPagamento
                            if (isKilo)
                                getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                            else
                                getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.PENDENTE.getValue()) {
                            obterStatusAlpe(pedido, requestAdicionar, isKilo)
                        }
                    } else {
                        if (isKilo)
                            getView()?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                        else
                            getView()?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                },
                Response.ErrorListener { error ->
                    getView()?.finishProgress()
                    context?.let { UIUtil(it).shortToast("Não foi possivel realizar pedido.") }
                }
        )
    }
}
