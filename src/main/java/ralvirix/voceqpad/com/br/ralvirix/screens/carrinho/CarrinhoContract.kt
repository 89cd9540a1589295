/*
 * Defines the cart screen's contract as a view–presenter pair. UserView lists what the presenter
 * can ask the screen to show or open, and UserActionsListener lists the loads, totals, clicks and
 * purchase steps the screen can ask of the presenter. The presenter is generic over its view type
 * and holds it through getView, setView and attachView. It gets its Android context through
 * attachContext, which CarrinhoComponent.inject calls. The purchase methods grow in arguments from
 * analisarPedido to comprar to efetivarPedido.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Carteira
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRIntegracao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Has no members of its own and only groups the two nested interfaces under one name.
 */
interface CarrinhoContract {

    /**
     * Implemented by the cart screen; every method returns nothing except setupActivityComponent,
     * so the presenter drives the screen only by commands.
     */
    interface UserView {
        fun showProdutosCarrinho(produtos: ArrayList<PedidoItemViewModel>)
        fun limparFormaDePagamento()
        fun showCpf(show: Boolean, cpf: String? = "")
        fun showSaldo(saldo: Double?)
        fun setUltimoCupom(cupom: Cupons)
        fun goAccountKit(requestCode: Int)
        /**
         * The flag set tells the login screen which flow to return to: the third is delivery,
         * the fourth the card list.
         */
        fun goLogin(
            isBackToNavigationHome: Boolean = false,
            check_comprar: Boolean = false,
            check_entrega: Boolean = false,
            check_cartoes: Boolean = false,
            check_cupom: Boolean = false
        )
        fun showSugestoes(produtos: List<ProdutosItem>)
        fun hideSugestoes()
        fun showProgresCartoes(show: Boolean)
        /**
         * cartaoSelecionado is nullable, so an implementation must be able to show the card list
         * with no card marked.
         */
        fun showCartoes(cartoes: ArrayList<ListItem>, cartaoSelecionado: CartoesItem?)
        fun initProgress()
        fun finishProgress()
        fun showEnderecoEntrega(entrega: EntregaViewModel?)
        fun goToListaCartoes()
        fun goToListaCupons()
        fun logCadastroCupom(cupomId: String)
        fun showSenakBarTop(msg: String, sucess: Boolean)
        /**
         * The subtotal and total arrive as ready text while discounts, fees, the kilo subtotal and
         * wallet use arrive as raw Doubles, so only those numbers are still for the view to
         * format; carteira may be null.
         */
        fun showTotalValores(
            subTotal: String,
            desconto: Double,
            total: String,
            taxas: Double,
            descontoTaxas: Double,
            modalidadeRetirada: Int,
            pontos: Int,
            adhoc: Boolean,
            subtotalKilo: Double,
            usoCarteira: Double,
            carteira: CartoesItem?
        )
        fun showErroSelecionarFormaPagamento()
        fun showModalCiente()
        /**
         * The CVV is not returned; the view calls onCvv with what was typed, so any step that
         * needs it must continue inside that callback.
         */
        fun showdialogCvv(onCvv: (String) -> Unit)
        /**
         * Both results carry the request that was sent and the PedidoResponse received, so the
         * view has the submitted order and its answer together.
         */
        fun finishProgressCompra(sucesso: Boolean, request: AdicionarPedidoRequest, pedido: PedidoResponse)
        fun finishProgressCompraKilo(sucesso: Boolean, request: AdicionarPedidoRequest, pedido: PedidoResponse)
        fun finishCompraKilo()
        fun signalRSucesso()
        fun showDialogPaymentPix()
        fun analyticsComprar(produtosItem: ArrayList<ProdutosItemRequest>, estabelecimento: Estabelecimento, modalidadeRetirada: Int, tipoPagamento: Int, bandeira: String)
        /**
         * Takes the same order fields as analisarPedido except bandeira, agendamento and
         * pedidoRepetido.
         */
        fun showLoadingKilo(
            cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int,
            modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
            pagamentoNaEntrega: Boolean, troco: Double, fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?
        )
        fun initProgressCompra()
        fun showAgendamento(agendamento: Agendamento)
        fun showToast(msg: String)
        fun showPoliticas(politicas: List<Politica>?)
        /**
         * Nullable return, so code that calls it must handle the case where no component is built.
         */
        fun setupActivityComponent(): CarrinhoComponent?
    }

    /**
     * T is the view type; getView returns T?, so every use of the view has to survive it being
     * absent.
     */
    interface UserActionsListener<T> {
        /**
         * The empty default body lets implementations skip onDestroy.
         */
        fun onDestroy() {}
        fun getView(): T?
        fun setView(view: T?)
        /**
         * Takes a non-null view, while setView also accepts null, the only way here to clear the
         * view.
         */
        fun attachView(view: T)
        fun attachContext(context: Context)

        /**
         * The order command id and the order response are state the presenter keeps between calls
         * and exposes for reading and writing.
         */
        fun getOrderCommandId(): Int
        fun setOrderCommandId(orderCommandId: Int)
        fun getResponseOrder(): PedidoResponse?
        fun setResponseOrder(responseOrder: PedidoResponse?)
        fun getEntrega(): EntregaViewModel?
        fun getKiloIntegrado(): Boolean
        fun getCarteira(): Carteira?
        fun getCarteiraUser(): CartoesItem?
        fun getSignalRResponse(): SignalRIntegracao?
        fun getModalidadeRetirada(): ModalidadesRetiradaItem?
        fun getCheckSignalR(): Boolean
        /**
         * Unlike getResponseOrder, these return non-null types, so an implementation must have a
         * kilo request and response ready before they are read.
         */
        fun getRequestKilo(): AdicionarPedidoRequest
        fun getResponseKilo(): PedidoResponse
        /**
         * Cart amounts are plain Doubles, not the formatted strings passed to showTotalValores.
         */
        fun getValorCarrinho(): Double
        fun getValorTaxaCarrinho(): Double
        fun getSubTotalCarrinho(): Double
        fun getListaPoliticas(): List<Politica>?

        fun setAdHoc(valor: Boolean)
        /**
         * These setters only store choices made on the screen; setAgendamentoSelecionado takes the
         * date and the horario id together.
         */
        fun setSessionId(session: String)
        fun setSubtotalKilo(valor: Double)
        fun setModalidadeRetirada(modalidade: ModalidadesRetiradaItem)
        fun setEstabelecimento(estabelecimento: Estabelecimento)
        fun setCpfNota(cpf: Boolean)
        fun setAgendamentoSelecionado(data: Date, horarioId: Int)

        /**
         * Every load method returns nothing, so any result has to reach the screen another way,
         * for example through the UserView methods.
         */
        fun loadProdutosCarrinho()
        fun loadDadosUsuario(modalidadeRetirada: Int)
        fun loadCupom()
        fun loadEntrega()
        fun loadEntregaUsuario()
        fun loadSugestoesCarrinho()
        fun loadCartoes(modalidadeRetirada: Int)
        fun loadAgendamento(estabelecimentoId: Int, modalidadeRetiradaId: Int)
        fun loadBoosts()
        fun loadPoliticas()
        fun aceitarPoliticas(aceitar: Boolean, tipo: Int)

        /**
         * calcularTotal returns nothing, calcularTotalCupom accepts a null coupon, and the
         * packaging and cashback sums come back as Doubles.
         */
        fun calcularTotal()
        fun calcularTotalCupom(cupom: Cupons?)
        fun calcularTotalEmbalagem(): Double
        fun calcularCashBackPorProduto(): Double
        /**
         * Works on one cart item and returns its unit price as a Double.
         */
        fun precoUnitario(produtos: PedidoItemViewModel): Double

        fun clickEditarCartao()
        /**
         * Takes the chosen card and the wallet card together, plus change and wallet use, so card
         * and wallet are always set in one call.
         */
        fun clickCartao(item: CartoesItem, valorTroco: Double, carteira: CartoesItem, tipo: Int, usoCarteira: Double)
        fun limparCartaoSelecionado()
        fun adicionarCupom()
        fun registerCupom(cupomName: String)
        fun removeItemCarrinho(item: PedidoItemViewModel)
        fun itemPedidoEditado(pedidoItemViewModel: PedidoItemViewModel, index: Int?)
        fun addPedidoSugestao(pedido: PedidoItemViewModel)
        fun fecharTelaAgendamento()

        fun realizarCompra()
        fun goToAnalisarPedido()
        /**
         * Has no default values, so each caller supplies all twenty-one arguments, including
         * bandeira as text next to bandeiraId.
         */
        fun analisarPedido(
            cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int,
            cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeira: String, bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double,
            fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?, agendamento: AgendamentoRequest?, pedidoRepetido: Boolean
        )
        /**
         * The kilo flow calls this from the view after showLoadingKilo, which carries no
         * agendamento nor pedidoRepetido.
         */
        fun comprar(
            cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>,
            cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int,
            cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
            pagamentoNaEntrega: Boolean, troco: Double, isKilo: Boolean, codigoComanda: String, fidelidadeModeloPontosId: Int?,
            modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?, agendamento: AgendamentoRequest? = null, pedidoRepetido: Boolean = false
        )
        /**
         * Adds comanda, konduto, ip, taxaAdhoc and carteiraId to comprar's fields and drops
         * pedidoRepetido; all twenty-six arguments are required, and comanda, konduto, ip and
         * taxaAdhoc may be null.
         */
        fun efetivarPedido(
            comanda: Int?, cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int,
            modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double, konduto: Konduto?,
            ip: String?, isKilo: Boolean, codigoComanda: String, fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?, agendamento: AgendamentoRequest?, taxaAdhoc: Double?, carteiraId: Int
        )
        /**
         * The four obterStatus methods share one signature of the order response, the request that
         * produced it and the isKilo flag, so each can pick the normal or kilo result on the view.
         */
        fun obterStatusVisaCheckout(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean)
        fun obterStatusAlelo(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean)
        fun obterStatusTicket(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean)
        fun obterStatusAlpe(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean)

        /**
         * These take no arguments and return nothing, so they work only from state the presenter
         * already holds; getSignalRResponse and getCheckSignalR expose the SignalR state.
         */
        fun verificarIdUsuarioOneSignal()
        fun signalRIntegracao()
    }
}
