package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import android.os.Handler
import com.android.volley.VolleyError
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusPagamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterStatusPagamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CarrinhoPresenter(internal val apiClient: ApiClient) : CarrinhoContract.UserActionsListener<CarrinhoContract.UserView>
{
    private var view: CarrinhoContract.UserView? = null
    private var context: Context? = null
    private var responseKilo: PedidoResponse? = null
    internal var estabelecimento: Estabelecimento? = null
    private var timeOut = false
    private var requestKilo: AdicionarPedidoRequest? = null
    internal var sessionId: String? = null
    private var firstTime = true
    private var kiloIntegrado = false
    private var dataPagamentoKilo: Date? = null
    private var produtosItem: ArrayList<ProdutosItemRequest>? = null
    internal var valor_total: Double = 0.toDouble()
    private var taxaTotalCarrinho: Double = 0.toDouble()

    /**
     * Handles a status-query answer for an order that was still pending. The decisions match the
     * adicionarPedido response, except for the error copy.
     */
    private fun obterStatusAlpeCallback(presenter: CarrinhoPresenter, pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean, response: ObterStatusPagamentoResponse) {
        if (response.sucesso) {
            val statusPagamento = response.statusPagamento
            if (statusPagamento == StatusPagamento.APROVADO.value) {
                (presenter.context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId, presenter.valor_total - presenter.taxaTotalCarrinho, pedido.pedidoItems)
                // Keeps the approved order and its request for the kilo follow-up and later
                // screens.
                presenter.responseKilo = pedido
                presenter.requestKilo = requestAdicionar
                if (isKilo) {
                    // Kilo orders wait 5 seconds after approval before the first integration check
                    // starts.
                    Handler().postDelayed({ presenter.validateSignalR(pedido.comandaBalcaoId) }, 5000)
                    if (presenter.getView() != null)
                        presenter.getView()!!.finishCompraKilo()
                } else {
                    if (presenter.getView() != null)
                        presenter.getView()!!.finishProgressCompra(true, requestAdicionar, pedido)
                }
            } else {
                if (statusPagamento == StatusPagamento.NEGADO.value || statusPagamento == StatusPagamento.TIMEOUT.value) {
                    // Copies the gateway's error onto the order so the view can show why payment
                    // failed.
                    pedido.erroPagamento = response.erroPagamento
                    if (isKilo) {
                        if (presenter.getView() != null)
                            presenter.getView()!!.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        if (presenter.getView() != null)
                            presenter.getView()!!.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                } else {
                    // PENDENTE polls again through obterStatusAlpe. Any other status leaves the
                    // view unchanged.
                    if (statusPagamento == StatusPagamento.PENDENTE.value) {
                        presenter.obterStatusAlpe(pedido, requestAdicionar, isKilo)
                    }
                }
            }
        } else {
            if (isKilo) {
                if (presenter.getView() != null)
                    presenter.getView()!!.finishProgressCompraKilo(false, requestAdicionar, pedido)
            } else {
                if (presenter.getView() != null)
                    presenter.getView()!!.finishProgressCompra(false, requestAdicionar, pedido)
            }
        }
    }

    /**
     * A failed status query only closes progress and shows a toast. No kilo or regular finish
     * callback runs.
     */
    private fun obterStatusAlpeError(presenter: CarrinhoPresenter, e: VolleyError) {
        if (presenter.getView() != null)
            presenter.getView()!!.finishProgress()
        if (presenter.context != null)
            UIUtil(presenter.context!!).shortToast("Não foi possivel realizar pedido.")
    }

    /**
     * Registra um pedido no repositório.
     */
    override fun efetivarPedido(comanda: Int?, cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int,
                       modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int,bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double, konduto: Konduto?,
                       ip: String?, isKilo: Boolean, codigoComanda: String, fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?, agendamento: AgendamentoRequest?, taxaAdhoc: Double?, carteiraId:Int) {
        // Kilo purchases always send the KILO modality, whatever modalidadeRetirada holds.
        val modalidadeRetiradaRequest = if (isKilo) ModalidadeRetirada.KILO.value else {
            modalidadeRetirada
        }
        // taxaId is null when estabelecimento or its taxaServico is null. sessionId is read at
        // call time.
        val request = AdicionarPedidoRequest(comanda, cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento, modalidadeRetiradaRequest, enderecoId, cupomId, modalidadeRetiradaValor, modalidadeRetiradaValorSemSubsidio, bandeiraId,bandeiraAlpeId, pagamentoNaEntrega, troco, konduto, ip, codigoComanda, fidelidadeModeloPontosId, subtotal, cardapioAdHoc, sessionId, agendamento, estabelecimento?.taxaServico?.taxaId, carteiraId, taxaAdhoc)
        val gson = Gson()
        gson.toJson(request)
        apiClient.adicionarPedido(request, { pedido ->
            if (pedido.sucesso) {
                val statusPagamento = pedido.statusPagamento
                if (statusPagamento == StatusPagamento.APROVADO.value) {
                    responseKilo = pedido
                    requestKilo = request
                    if (isKilo) {
                        Handler().postDelayed({ validateSignalR(pedido.comandaBalcaoId) }, 5000)
                        if (getView() != null)
                            getView()!!.finishCompraKilo()
                    } else {
                        if (getView() != null)
                            getView()!!.finishProgressCompra(true, request, pedido)
                    }
                    (context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId, valor_total - taxaTotalCarrinho, pedido.pedidoItems)
                } else {
                    if (statusPagamento == StatusPagamento.NEGADO.value || statusPagamento == StatusPagamento.TIMEOUT.value) {
                        if (isKilo) {
                            if (getView() != null)
                                getView()!!.finishProgressCompraKilo(false, request, pedido)
                        } else {
                            if (getView() != null)
                                getView()!!.finishProgressCompra(false, request, pedido)
                        }
                    } else {
                        // Pending payments are followed up by payment type. ALELO, VISACHECKOUT
                        // and TICKET each have their own status query, and any other type uses
                        // obterStatusAlpe.
                        if (statusPagamento == StatusPagamento.PENDENTE.value) {
                            if (tipoPagamento == TipoPagamentoEnum.ALELO.value) {
                                obterStatusAlelo(pedido, request, isKilo)
                            } else if (tipoPagamento == TipoPagamentoEnum.VISACHECKOUT.value) {
                                obterStatusVisaCheckout(pedido, request, isKilo)
                            } else if (tipoPagamento == TipoPagamentoEnum.TICKET.value) {
                                obterStatusTicket(pedido, request, isKilo)
                            } else if (tipoPagamento == TipoPagamentoEnum.PIX.value) {
                                // PIX is not polled here. The comanda and response are stored,
                                // progress closes, and the user is shown the PIX dialog.
                                setOrderCommandId(pedido.comandaBalcaoId)
                                setResponseOrder(pedido)
                                getView()?.finishProgress()
                                getView()?.showDialogPaymentPix()
                            } else {
                                obterStatusAlpe(pedido, request, isKilo)
                            }
                        }
                    }
                }
            } else {
                if (isKilo) {
                    if (getView() != null)
                        getView()!!.finishProgressCompraKilo(false, request, pedido)
                } else {
                    if (getView() != null)
                        getView()!!.finishProgressCompra(false, request, pedido)
                }
            }
        }, { error ->
            if (getView() != null)
                getView()!!.finishProgress()
            if (context != null)
                UIUtil(context!!).shortToast("Não foi possivel realizar pedido.")
        })
    }

    /**
     * Consulta a cada 5 segundos se a comanda já foi integrada, até o tempo limite de 50 segundos.
     */
    private fun validateSignalR(comanda: Int) {
        // The 50-second deadline is armed only on this presenter's first call, since firstTime is
        // never set back to true. Later polls share that same deadline.
        if (firstTime) {
            Handler().postDelayed({ timeOut = true }, 50000)
            firstTime = false
        }

        // After the deadline, the view still gets signalRSucesso, but kiloIntegrado stays false so
        // the order counts as not integrated.
        if (timeOut) {
            kiloIntegrado = false
            if (getView() != null)
                getView()!!.signalRSucesso()
        } else {
            apiClient.verificarComanda(comanda, { response ->
                if (response.sucesso && response.comandaIntegrada) {
                    kiloIntegrado = true
                    if (getView() != null)
                        getView()!!.signalRSucesso()
                } else {
                    // Any answer other than a successful integrated comanda schedules another
                    // check in 5 seconds. Up to about 10 polls fit in the 50-second window.
                    Handler().postDelayed({ validateSignalR(comanda) }, 5000)
                }
            }, { _ ->
                Handler().postDelayed({ validateSignalR(comanda) }, 5000)
            })
        }
    }

    fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest) {
        apiClient.enviarErroMundiPagg(
            request,
            ::enviarErroMundiPaggiSuccess,
            ::enviarErroMundiPaggiError
        )
    }

    private fun setData() {
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The kilo payment date is 30 seconds after now. For example, 12:00:00 becomes 12:00:30.
        calendar.add(Calendar.SECOND, 30)
        dataPagamentoKilo = calendar.time
    }

}
