/*
 * Runs the cart screen: it loads the stored cart, prices it, gates coupon, card and checkout
 * actions on login, and places the order. Cart items come from SharedLocalBD, and calcularTotal
 * turns them into totals held in fields and pushed to the view, together with the pickup mode, the
 * coupon or discount card and the wallet amount. realizarCompra builds the item requests,
 * goToAnalisarPedido collects a CVV when one is needed, and comprar looks up the public IP before
 * efetivarPedido posts the order. A pending payment is polled through the obterStatus* methods,
 * and an approved kilo order is then checked for integration every 5 seconds. Several steps read
 * estabelecimento and the pickup mode with !!, so setEstabelecimento and setModalidadeRetirada
 * must run before them.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import android.os.Handler
import com.android.volley.Response
import com.android.volley.VolleyError
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response as FuelResponse
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import io.reactivex.Single
import java.util.Calendar
import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Carteira
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesUsuarioItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostIntervaloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModeloPontosFidelidadeEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.RegraDisclaimerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRIntegracao
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusPagamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCupomRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterExtratoCarteiraResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterStatusPagamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUltimoCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.SignalRResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.TipoCalculoCustomizacaoEnum
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Presenter for the cart screen. It holds cart totals, payment choice, coupon and wallet state,
 * and pushes results to the view, which may be null at any time.
 * Each obterStatus* method queries one payment gateway and routes the result to the view. The
 * isKilo flag picks between the kilo purchase callbacks and the regular ones.
 */
class CarrinhoPresenter(context: Context?, view: CarrinhoContract.UserView?, apiClient: ApiClient) :
    CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {

    /**
     * Can be replaced later by attachContext. The payment callbacks cast it to CarrinhoActivity to
     * log a purchase, so any other Context makes an approved payment throw ClassCastException.
     */
    private var context: Context? = context
    private var view: CarrinhoContract.UserView? = view
    /**
     * In-memory copy of the stored cart, refreshed by loadProdutosCarrinho. It stays null until
     * then, and calcularTotal treats null as an empty cart.
     */
    private var produtosCarrinho: ArrayList<PedidoItemViewModel>?  = null
    /**
     * Built by realizarCompra and read with !! by goToAnalisarPedido, so realizarCompra has to run
     * first.
     */
    private var produtosItem: ArrayList<ProdutosItemRequest>?  = null

    /**
     * Holds the products total while calcularTotal loops over the items. It is then overwritten
     * with the payable total, after discounts and with delivery and service fee added, and
     * getValorCarrinho returns that figure.
     */
    private var totalCarrinho = 0.0
    /**
     * Products total, or subtotalKilo when adhoc is true. The free-delivery minimum is compared
     * against this value.
     */
    private var subTotalCarrinho = 0.0
    /**
     * Fees the wallet may not pay for. calcularTotal resets it to 0 on each call and sets it again
     * only when wallet money is used and carteiraUser does not allow the wallet on fees.
     */
    private var taxaCarrinho = 0.0
    /**
     * Delivery plus service fee from the last calcularTotal. It is subtracted from valor_total
     * when a purchase is logged, and it is sent as taxaAdhoc for ad hoc menus.
     */
    private var taxaTotalCarrinho = 0.0
    private var agendamentoSelecionado: AgendamentoRequest?  = null
    private var user: CadastroUsuarioRequest?  = null
    private var userCadastro: CadastroUsuarioResponse?  = null
    private var carteira: CartoesItem?  = null
    private var carteiraUser: CartoesItem?  = null
    private var modalidadesRetiradaItem: ModalidadesRetiradaItem?  = null
    internal var estabelecimento: Estabelecimento?  = null
    private var cartaoSelecionado: CartoesItem?  = null
    /**
     * Written only by setData, as a time 30 seconds after that call.
     */
    private var dataPagamentoKilo: Date?  = null
    /**
     * Set by clickCartao for the Entrega selection type. Only loadProdutosCarrinho clears it, when
     * the change amount no longer covers the total.
     */
    private var pagamentoNaEntrega = false
    /**
     * Amount the customer will hand over when paying on delivery. loadProdutosCarrinho compares
     * the new total against it.
     */
    private var troco = 0.0
    private var tipoSelecaoCarteira = 0
    /**
     * When true, the subtotal comes from subtotalKilo instead of the cart items, and the computed
     * fees are sent with the order as taxaAdhoc.
     */
    var adhoc: Boolean?  = null
    private var useCPF = true
    /**
     * Payable amount before the service fee is added. When it is exactly zero, realizarCompra pays
     * with a synthetic loyalty or promo card instead of asking for one.
     */
    private var valor_total = 0.0
    /**
     * Products plus delivery fee, the base the service fee percentage is applied to. The
     * no-discount branch of calcularTotal overwrites it with the amount after free delivery.
     */
    private var valor_total_sem_descontos = 0.0
    /**
     * Wallet amount chosen in clickCartao. When the wallet may not pay fees, calcularTotal caps it
     * at the total minus fees and raises it to zero if that goes negative.
     */
    private var usoCarteira = 0.0
    private var enderecoId = 0
    /**
     * Request code for goAccountKit when loadEntrega needs the account step.
     */
    private val REQUEST_ACCOUNT_ENTREGA = 352
    private val REQUEST_ACCOUNT_CARTOES = 351
    /**
     * Request code for goAccountKit when realizarCompra finds no user but a stored registration.
     */
    private val REQUEST_ACCOUNT_COMPRAR = 353
    // REQUEST_LISTA_CARTAO is only passed on to goAccountKit as its request code.
    private val REQUEST_LISTA_CARTAO = 354
    private val REQUEST_ADD_CUPOM = 355
    /**
     * Order kept for the PIX dialog while its payment is pending, set together with
     * orderCommandId.
     */
    private var responseOrder: PedidoResponse?  = null
    /**
     * Set together with responseKilo whenever a payment is approved, for kilo and regular orders
     * alike. getRequestKilo and getResponseKilo read them with !!, so they throw before the first
     * approval.
     */
    private var requestKilo: AdicionarPedidoRequest?  = null
    /**
     * Copied into every AdicionarPedidoRequest built by efetivarPedido.
     */
    internal var sessionId: String?  = null
    /**
     * Results of calcularNivelBoost, kept between calls: when the user has no points, the stage
     * chosen by an earlier call stays in place and still boosts the points.
     */
    private var boostNivel: EstagioBoostPontos?  = null
    private var boostNivelIntervalo: EstagioBoostIntervaloPontos?  = null
    private var nivelBoost = 0
    private var responseKilo: PedidoResponse?  = null
    private var fidelidadeModelo = 0
    /**
     * Lets validateSignalR arm its 50-second timer only on its first call.
     */
    private var firstTime = true
    var carteiraUsuario: Carteira?  = null
    private var cartoes: ArrayList<ListItem>?  = null
    private var cartoesResponde: ObterCartoesResponse?  = null
    /**
     * Order id stored by efetivarPedido when a PIX payment is pending.
     */
    private var orderCommandId = 0
    private val BASE_URL = "https://functions.example/api/"
    private val INTEGRACAO = "negotiate/integracao"
    private val CONTENT_TYPE = "application/json"
    /**
     * Assigned only after signalRIntegracao gets a 200 reply, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hubConnection: HubConnection
    private var signalRResponse: SignalRIntegracao?  = null
    /**
     * The flags below are set when the hub delivers an integracao message. getCheckSignalR and
     * getSignalRResponse expose the result to the view.
     */
    private var checkSignalR = true
    private var checkIntegrationSignalR = true
    private var signalRRetornou = false
    private var signalRIntegrou = false
    private var timeOut = false
    private var entrega: EntregaViewModel?  = null
    private var subtotalKilo: Double?  = null
    /**
     * Set by validateSignalR: true only when verificarComanda reported the order integrated before
     * the time limit ran out.
     */
    private var kiloIntegrado = false
    /**
     * True when any cart item carries a prize id or a benefit id above zero. It chooses FIDELIDADE
     * as the payment type for an order whose total is zero.
     */
    private var produtoPremio = false
    private var listaPoliticas: List<Politica>? = null
    private val apiClient: ApiClient = apiClient
    private var cupomSelecionado: Cupons?  = null
    private var cupomId = 0
    /**
     * Coupon typed before login or the account step finished. loadDadosUsuario registers it once a
     * signed-in user is found.
     */
    private var cupomPendente: String? = ""
    private var apiError: ApiError? = null
    private var cupom: CupomItem? = null
    private var desconto: Desconto? = null
    private var valorPedido = 0.00
    private var valorTotal = 0.00
    private var valorCashback = 0.00
    private var valorTaxas = 0.00
    private var valorCupom = 0.0
    private var layoutPix : LayoutPix? = null
    var fidelidadeSaldo : Double? = 0.0
    var cashBackSaldo : Double ? = 0.0
    private var isKilo: Boolean = false
    var utilizarCashBack : Boolean = false
    var pontoUsado : Int = 0
    var pontosUsuario : Int? = 0
    var pontuacaoFidelidadeOpcao : ArrayList<Int>? = null
    private var mostrandoAgendamento = false

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getView(): CarrinhoContract.UserView? {
        return view
    }

    override fun setView(view: CarrinhoContract.UserView?) {
        this.view = view
    }

    fun getContext(): Context? {
        return context
    }

    override fun getOrderCommandId(): Int {
        return orderCommandId
    }

    override fun setOrderCommandId(orderCommandId: Int) {
        this.orderCommandId = orderCommandId
    }

    override fun getResponseOrder(): PedidoResponse?  {
        return responseOrder
    }

    override fun setResponseOrder(responseOrder: PedidoResponse?) {
        this.responseOrder = responseOrder
    }

    override fun getEntrega(): EntregaViewModel?  {
        return entrega
    }

    /**
     * Reloads the stored cart, shows it and reprices it. With pay on delivery chosen, a total
     * above the change amount drops the payment choice: troco 50 and a new total of 60 reset troco
     * to 0, clear the card and tell the view to clear the form. A null stored cart leaves
     * everything as it was.
     */
    override fun loadProdutosCarrinho() {
        produtosCarrinho = SharedLocalBD.retornarPedidos(context)
        if (produtosCarrinho != null) {
            if (view != null) {
                view!!.showProdutosCarrinho(produtosCarrinho!!)
            }
            calcularTotal()
            if (pagamentoNaEntrega) {
                if (valor_total > troco) {
                    troco = 0.0
                    pagamentoNaEntrega = false
                    cartaoSelecionado = null
                    if (view != null) {
                        view!!.limparFormaDePagamento()
                    }
                }
            }
        }
    }

    override fun setAdHoc(valor: Boolean) {
        adhoc = valor
    }

    override fun setSessionId(session: String) {
        sessionId = session
    }

    override fun setSubtotalKilo(valor: Double) {
        subtotalKilo = valor
    }

    override fun getKiloIntegrado(): Boolean {
        return kiloIntegrado
    }

    override fun getCarteira(): Carteira?  {
        return carteiraUsuario
    }

    override fun getCarteiraUser(): CartoesItem?  {
        return carteiraUser
    }

    override fun getSignalRResponse(): SignalRIntegracao?  {
        return signalRResponse
    }

    override fun getModalidadeRetirada(): ModalidadesRetiradaItem?  {
        return modalidadesRetiradaItem
    }

    override fun calcularTotalCupom(cupom: Cupons?) {
        cupomSelecionado = cupom
        calcularTotal()
    }

    override fun getCheckSignalR(): Boolean {
        return checkSignalR
    }

    override fun getRequestKilo(): AdicionarPedidoRequest {
        return requestKilo!!
    }

    override fun getResponseKilo(): PedidoResponse {
        return responseKilo!!
    }

    override fun loadDadosUsuario(modalidadeRetirada: Int) {
        // The user read here is cached and later checked by clickEditarCartao, adicionarCupom,
        // registerCupom and realizarCompra. Without a user the CPF option is hidden.
        user = AutenticacaoHelper.obterUsuario(context)
        if (user != null) {
            loadCarteira()
            var configCPF = false
            // The establishment's cpfNota setting turns the option on, and a stored CPF of 10
            // characters or fewer turns it off again.
            if (estabelecimento?.cpfNota != null) {
                configCPF = estabelecimento?.cpfNota!!
            }
            var isCpf: String? = ""
            if (!user?.cpf.isNullOrEmpty()) {
                // Shows only the last five digits: a CPF stored as 12345678901 is shown as
                // ***.***.789-01. The positions are taken from the stored string as it is.
                if (user?.cpf!!.length > 10) {
                    isCpf =
                        "***.***." + user?.cpf?.substring(6, 9) + '-' + user?.cpf?.substring(9, 11)
                } else {
                    configCPF = false
                }
            }
            if (view != null) {
                view!!.showCpf(configCPF, isCpf)
            }

            // Replays a coupon entered before login. registerCupom clears cupomPendente before
            // deciding again.
            if (!cupomPendente.isNullOrEmpty())
                registerCupom(cupomPendente!!)
        } else {
            if (view != null) {
                view!!.showCpf(false)
            }
        }
    }

    /**
     * Fetches the wallet statement and shows the first wallet's balance, or 0.0 when there is
     * none. A reply with sucesso false changes nothing. loadCarteiraFidelidade also calls
     * showSaldo, so whichever reply arrives last decides the balance shown.
     */
    private fun loadCarteira() {
        apiClient.loadExtrato(Response.Listener { response: ObterExtratoCarteiraResponse? ->
            if (response != null) {
                if (response.sucesso) {
                    // Only the first wallet is kept. A null or empty list leaves carteiraUsuario null.
                    carteiraUsuario = response.carteiras?.firstOrNull()
                    if (view != null) {
                        view!!.showSaldo(carteiraUsuario?.saldo ?: 0.0)
                    }
                }
            }
        }, Response.ErrorListener(::loadCarteiraError))
    }

    /**
     * A failed statement leaves the balance as it was. Nothing was opened, so nothing is closed.
     */
    private fun loadCarteiraError(error: VolleyError) {
    }

    /**
     * Applies the user's last coupon, if the server has one, just as if it had been chosen, so the
     * view shows it and calcularTotal reprices. estabelecimento must be set, since its id is read
     * with !!. Without a signed-in user no request is made.
     */
    override fun loadCupom() {
        user = AutenticacaoHelper.obterUsuario(context)
        if (user != null) {

            apiClient.obterUltimoCupom(
                estabelecimento?.id!!,
                Response.Listener { response: ObterUltimoCupomResponse? ->
                    if (response != null) {
                        if (response.sucesso && response.ultimoCupom != null) {
                            view?.setUltimoCupom(response.ultimoCupom!!)
                            calcularTotalCupom(response.ultimoCupom!!)
                        }
                    }
                },
                Response.ErrorListener(::loadCupomError)
            )
        }
    }

    /**
     * Without a last coupon the cart keeps its total. Nothing was opened, so nothing is closed.
     */
    private fun loadCupomError(error: VolleyError) {
    }

    /**
     * Routes the delivery step: no user goes to login, a stored registration with statusCadastro 2
     * goes to goAccountKit, and anything else, including no stored registration, loads the
     * delivery form.
     */
    override fun loadEntrega() {
        user = AutenticacaoHelper.obterUsuario(context)
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        if (user != null) {
            //user exists
            //check status cadastro
            if (userCadastro != null && userCadastro!!.statusCadastro == 2) {
                //go account kit
                if (view != null) {
                    view!!.goAccountKit(REQUEST_ACCOUNT_ENTREGA)
                }
            } else {
                loadEntregaUsuario()
            }
        } else {
            //ir para login
            if (view != null) {
                view!!.goLogin(false, false, true, false, false)
            }
        }
    }

    /**
     * Asks for product suggestions for the selected address. The address is flattened to rua,
     * numero - bairro, cidade - estado, cep, so A, 10, B, C, SP and 01000 give A, 10 - B, C - SP,
     * 01000. Missing parts become empty strings and missing ids 0. An empty list, a failed reply
     * and a network error all hide the suggestions.
     */
    override fun loadSugestoesCarrinho() {

        var enderecoSelecionado = SharedLocalBD.getEnderecoSelecionado(context)

        val cep = enderecoSelecionado?.cep ?: ""
        val numero = enderecoSelecionado?.numero ?: ""
        val latitude = enderecoSelecionado?.latitude ?: 0.0
        val longitude = enderecoSelecionado?.longitude ?:0.0
        val enderecoStr = String.format("%s, %s - %s, %s - %s, %s",
            enderecoSelecionado?.rua ?: "" ,
            numero,
            enderecoSelecionado?.bairro ?: "",
            enderecoSelecionado?.cidade ?: "",
            enderecoSelecionado?.estado ?: "",
            cep)
        val clienteId = enderecoSelecionado?.enderecoId ?: 0
        val estab = estabelecimento?.id ?: 0

        apiClient.setObterSugestoesCarrinho(enderecoStr, estab, clienteId, cep,numero,latitude, longitude, { response ->
            if (response != null && response.sucesso) {
                if (response.produtos.size > 0) {
                    getView()?.showSugestoes(response.produtos)
                } else {
                    getView()?.hideSugestoes()
                }
            }else{
                getView()?.hideSugestoes()
            }

        }, {
            getView()?.hideSugestoes()
        })
    }

    /**
     * Loads the payment options and flattens them for the list: each group in cartoesUsuario adds
     * a CartaoHeader and then one ItemCartao per card. The first card of the first wallet becomes
     * carteiraUser, whose usoSaldoTaxaEntrega calcularTotal checks before letting the wallet pay
     * fees.
     */
    override fun loadCartoes(modalidadeRetirada: Int) {
        getView()?.showProgresCartoes(true)
        // LOCAL, ENTREGA and VIAGEM count as isEmporioDelivery; every other mode does not.
        var isEmporioDelivery = modalidadeRetirada == ModalidadeRetirada.LOCAL.value || modalidadeRetirada == ModalidadeRetirada.ENTREGA.value || modalidadeRetirada == ModalidadeRetirada.VIAGEM.value
        val isDelivery =  SharedLocalBD.isDelivery(context)
        // Throws when setEstabelecimento has not run.
        var estabId = estabelecimento?.id!!

        apiClient.obterCartoes(estabId, isDelivery, isEmporioDelivery, { response ->
            cartoes = ArrayList<ListItem>()
            if (response != null && response.sucesso) {
                if (response.cartoesUsuario!!.isNotEmpty()){

                    cartoesResponde = response
                    if(response.carteiras != null && response.carteiras!!.isNotEmpty()){
                        var carteira : CartoesUsuarioItem = response.carteiras!!.first()!!
                        if ( carteira.cartoes != null){
                            carteiraUser = carteira.cartoes!!.first()
                        }
                    }
                    for ( item in response.cartoesUsuario!!){

                        cartoes?.add(CartaoHeader(item.tipo))

                        for ( item in item.cartoes!!){
                            var cartao = CartaoViewModel(item)
                            cartoes?.add(ItemCartao(cartao))
                        }
                    }
                }
            }
            // Runs for failed replies too, so a null response throws here.
            getView()?.showCartoes(cartoes!!, response!!.cartaoSelecionado)
            getView()?.showProgresCartoes(false)
        }, {
            getView()?.showProgresCartoes(false)

        })
    }

    /**
     * Loads the delivery form texts. A successful reply replaces entrega; otherwise the previous
     * entrega stays and validarEntrega fills its missing texts. On a network error the view gets
     * defaults built from string resources, which are not stored, so getEntrega still returns the
     * earlier value.
     */
    override fun loadEntregaUsuario() {
        getView()?.initProgress()

        val estabId = estabelecimento?.id!!

        apiClient.obterEntrega(estabId, { response ->
            if (response != null && response.sucesso) {
                entrega = EntregaViewModel(response.orientacao, response.exemplo, response.atencao, response.campos)

            }

            validarEntrega()

            getView()?.finishProgress()
            getView()?.showEnderecoEntrega(entrega)
        }, {
            getView()?.finishProgress()
            getView()?.showEnderecoEntrega(EntregaViewModel(context?.getString(R.string.descricao_entrega), context?.getString(R.string.texto_exemplo), context?.getString(R.string.texto_entrega)))
       })

    }

    /**
     * Fills each null text of entrega with its string resource default. Does nothing when entrega
     * is null.
     */
    fun validarEntrega(){
        if (entrega?.orientacao == null){
            entrega?.orientacao = context?.getString(R.string.descricao_entrega)
        }
        if (entrega?.exemplo == null){
            entrega?.exemplo = context?.getString(R.string.texto_exemplo)
        }
        if (entrega?.atencao == null){
            entrega?.atencao = context?.getString(R.string.texto_entrega)
        }
    }

    /**
     * The mode's valor is the delivery fee, so totals are recomputed at once. setEstabelecimento,
     * by contrast, does not recompute.
     */
    override fun setModalidadeRetirada(modalidade: ModalidadesRetiradaItem) {
        this.modalidadesRetiradaItem = modalidade
        calcularTotal()
    }

    override fun setEstabelecimento(estabelecimento: Estabelecimento) {
        this.estabelecimento = estabelecimento

    }

    override fun setCpfNota(cpf: Boolean) {
        this.useCPF = cpf
    }

    /**
     * Stored here and sent with the order through analisarPedido. Nothing in this class clears it.
     */
    override fun setAgendamentoSelecionado(data: Date, horarioId: Int) {

            this.agendamentoSelecionado = AgendamentoRequest(horarioId, data)

    }

    /**
     * Relies on the user cached by loadDadosUsuario, loadCupom or loadEntrega, so if none of them
     * found a user this goes to login. A stored registration with statusCadastro 2 goes to
     * goAccountKit before the card list.
     */
    override fun clickEditarCartao() {
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)

         if (user != null){

                 if (userCadastro != null && userCadastro!!.statusCadastro == 2){
                     getView()?.goAccountKit(REQUEST_LISTA_CARTAO)
                 }else{
                     getView()?.goToListaCartoes()
                 }

         } else {
            getView()?.goLogin(false,false,false, true,false)
         }
    }

    /**
     * Same gate as clickEditarCartao, opening the coupon list instead. The account step reuses
     * REQUEST_LISTA_CARTAO as its request code.
     */
    override fun adicionarCupom() {
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        if(user != null){
            if(userCadastro != null && userCadastro!!.statusCadastro == 2){
                getView()?.goAccountKit(REQUEST_LISTA_CARTAO)
            }else{
                getView()?.goToListaCupons()
            }
        }else{
            getView()?.goLogin(isBackToNavigationHome = true)
        }
    }

    /**
     * Registers a typed coupon and then fetches it by the id the server returns. The progress
     * started here is closed by obterCupom, or here when registration fails. A failed reply shows
     * the server's mensagem, which must be non-null.
     */
    private fun cadastrarCupom(cupom: String) {
        val cadastrarCupomRequest = CadastrarCupomRequest(cupom)
        getView()?.initProgress()
        apiClient.cadastrarCupom(cadastrarCupomRequest,
                { response ->
                    if (response.sucesso) {
                        getView()?.logCadastroCupom(response.cupomId.toString())
                        obterCupom(response.cupomId)
                    } else {
                        getView()?.finishProgress()
                        getView()?.showSenakBarTop(response.mensagem!!,false)
                    }
                },
                {
                    getView()?.finishProgress()
                    getView()?.showSenakBarTop("Ocorreu um erro, tente novamente",false)
                })
    }

    /**
     * Keeps the coupon in cupomPendente when the user still has to log in or finish the account
     * step, so loadDadosUsuario can replay it later. Otherwise it is registered now.
     */
    override fun registerCupom(cupomName: String) {
        cupomPendente = ""
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        if(user != null){
            if(userCadastro != null && userCadastro!!.statusCadastro == 2){
                cupomPendente = cupomName
                getView()?.goAccountKit(REQUEST_LISTA_CARTAO)
            }else{
                cadastrarCupom(cupomName)
            }
        }else{
            cupomPendente = cupomName
            getView()?.goLogin(isBackToNavigationHome = true)
        }
    }

    /**
     * Applies a fetched coupon: the view shows it and calcularTotal reprices with it. A non-empty
     * mensagem is shown afterwards as an error snackbar, after a success too. A success without a
     * coupon throws at cupom!!.
     */
    private fun obterCupom(cupomId: Int) {
        apiClient.obterCupom(cupomId,
                { response ->
                    if (response.sucesso) {
                        getView()?.finishProgress()
                        val cupom = response.cupom
                        getView()?.setUltimoCupom(cupom!!)
                        calcularTotalCupom(cupom!!)
                        getView()?.showSenakBarTop("Cupom aplicado com sucesso!",true)
                    } else {
                        getView()?.finishProgress()
                    }
                    if (!response.mensagem.isNullOrEmpty())
                        getView()?.showSenakBarTop(response.mensagem!!,false)
                },
                {
                    getView()?.finishProgress()
                })
    }

    override fun removeItemCarrinho(item: PedidoItemViewModel) {
        // Only storage changes; produtosCarrinho and the totals change once loadProdutosCarrinho
        // runs.
        SharedLocalBD.removerPedidoItem(context, item)
    }

    override fun limparCartaoSelecionado() {
        cartaoSelecionado = null
    }

    /**
     * Records the payment choice and reprices. pagamentoNaEntrega is only switched on here;
     * choosing another type later leaves it as it was.
     */
    override fun clickCartao(item: CartoesItem, valorTroco: Double, carteira: CartoesItem, tipo: Int, usoCarteira: Double) {
        this.usoCarteira = usoCarteira
        this.cartaoSelecionado = item
        this.troco = valorTroco
        this.carteira = carteira
        tipoSelecaoCarteira = tipo
        if(tipo == TipoSelecaoCarteira.Entrega.value)
            pagamentoNaEntrega = true
        calcularTotal()
    }

    /**
     * Sums quantity times packaging price, where a null price counts as 0: 3 items at 0.50 plus 1
     * item without a price give 1.50. Fractional quantities are not divided by 1000 here, as they
     * are in calcularTotal.
     */
    override fun calcularTotalEmbalagem(): Double {
        var total = 0.0
        var totalEmbalagem: Double
        produtosCarrinho?.forEach{
            totalEmbalagem = 0.0
            if(it.precoEmbalagem != null)
                totalEmbalagem = it.precoEmbalagem!!

            total += (it.quantidade * totalEmbalagem)
        }
        return total
    }

    /**
     * Picks the boost stage for the user's stored points; the pontos argument is not read. With
     * points above zero and at least one stage, it starts at stage 1 and then takes the last stage
     * in list order whose nivel is at or below the points: 150 points with levels 0, 100 and 200
     * give stage 2. The interval boost is the first interval entry with the same configuration id;
     * when none matches, the earlier one stays.
     */
    private fun calcularNivelBoost(pontos: Double){
        var nivel = 0.0
        // Called only when fidelidadeBoostPontos is non-null, which also means estabelecimento is
        // set for these !! reads.
        val valorPontos = if(estabelecimento!!.pontosUsuario == null) 0.0 else estabelecimento!!.pontosUsuario

        if(valorPontos!! > 0 && estabelecimento?.fidelidadeBoostPontos?.count() ?: 0 > 0){
            var contador = 0
            boostNivel = estabelecimento?.fidelidadeBoostPontos!!.first()
            nivelBoost = contador + 1
            // Highest level whose required points the user has reached
            while(contador < estabelecimento?.fidelidadeBoostPontos!!.count()){
                val tempNivel = estabelecimento?.fidelidadeBoostPontos!![contador]
                nivel = tempNivel.nivel ?: 0.0
                if(valorPontos!! >= nivel){
                    nivelBoost = contador + 1
                    boostNivel = tempNivel
                }
                contador++
            }
        }
        val idFidelidadeBoost = boostNivel?.fidelidadeConfiguracaoBoostId ?:  0

        if(estabelecimento?.fidelidadeBoostIntervaloPontos?.filter { it.fidelidadeConfiguracaoBoostId != null && it.fidelidadeConfiguracaoBoostId == idFidelidadeBoost }?.count() ?: 0 > 0)
            boostNivelIntervalo = estabelecimento?.fidelidadeBoostIntervaloPontos?.filter { it.fidelidadeConfiguracaoBoostId != null &&  it.fidelidadeConfiguracaoBoostId == idFidelidadeBoost }?.first()
    }

    /** The unit price the cart charges: the product's price plus its accompaniments, each group by its calculation type. */
    override fun precoUnitario(produtos: PedidoItemViewModel): Double {
        var preco: Double
        var tipoCalculoCustomizacao: Int
        //preço produto
        preco = produtos.preco
        //preço customização
        if (produtos.acompanhamentos != null) {
            var quantidadeItem = 0
            var media = 0.0
            var maior = 0.0
            for (item in produtos.acompanhamentos!!) {
                tipoCalculoCustomizacao = 0
                if (item.tipoCalculoCustomizacao != null) {
                    tipoCalculoCustomizacao =
                        item.tipoCalculoCustomizacao!!
                }
                // MEDIA items add the average of their prices: prices 4 and 6 with quantity 1 each
                // add (4 + 6) / 2 = 5. Prices are summed once per item while quantities are
                // summed, so a quantity of 2 on one of them lowers that average.
                if (tipoCalculoCustomizacao == TipoCalculoCustomizacaoEnum.MEDIA.value) {
                    media += item.preco
                    quantidadeItem += item.quantidade
                } else if (tipoCalculoCustomizacao == TipoCalculoCustomizacaoEnum.MAIOR.value) {
                    if (item.preco > maior)
                        maior = item.preco
                } else {
                    preco += item.preco
                }
            }
            // Whole example: a base of 10 with the MEDIA items above, the MAIOR items above and a
            // plain item of 2 gives 10 + 2 + 5 + 7 = 24.
            if (media > 0) {
                media /= quantidadeItem.toDouble()
                preco += media
            }
            if (maior > 0)
                preco += maior
        }
        return preco
    }

    // Works out the cart totals, delivery and service fees, coupon and card discounts, loyalty
    // points and the first-purchase and level boosts, then sends the figures to the view.
    override fun calcularTotal() {

        // Both totals start from zero on each call; taxaCarrinho is set again only when the wallet
        // is used.
        this.totalCarrinho = 0.0
        this.taxaCarrinho = 0.0
        var quantidade: Int
        var precoEmbalagem: Double
        var precoTotal: Double
        var pontosAux: Double

        pontosAux = 0.0
        produtoPremio = false
        var modelo = 0
        // Only the first loyalty model decides how points are counted in every branch below.
        var fidelidadeModeloPontos = if (estabelecimento?.fidelidadeModelosPontos != null
                && estabelecimento?.fidelidadeModelosPontos!!.size > 0
        ) estabelecimento?.fidelidadeModelosPontos?.first() else null
        if (fidelidadeModeloPontos != null) {
            modelo = fidelidadeModeloPontos.modeloPontos ?: 0
        }
        for (produtos in produtosCarrinho.orEmpty()) {
            var preco = 0.0
            quantidade = produtos.quantidade
            //preço embalagem
            precoEmbalagem = if (produtos.precoEmbalagem != null) {
                produtos.precoEmbalagem!!
            } else {
                0.0
            }
            //preço produto e customização
            preco = precoUnitario(produtos)

            var qtd = quantidade.toDouble()
            // Fractional quantities are divided by 1000: 250 at a unit price of 40 adds 0.25 × 40
            // = 10.
            if (produtos.quantidadeFracionada) {
                qtd /= 1000
            }
            precoTotal = qtd * preco
            this.totalCarrinho += precoTotal
            // PRODUTO model points use the raw quantity, not the divided one.
            if (modelo == ModeloPontosFidelidadeEnum.PRODUTO.value && produtos.pontos != null && produtos.pontos!! > 0) {
                pontosAux += produtos.pontos!! * produtos.quantidade
            }

            // Either a prize id or a benefit id above zero marks the cart as a prize order.
            if (produtos.fidelidadeProdutoPremioId != null && produtos.fidelidadeProdutoPremioId!! > 0) {
                produtoPremio = true
            } else if (produtos.fidelidadeBeneficioId ?: 0 > 0) {
                produtoPremio = true
            }
        }
        // A selected mode's valor is the delivery fee and must be non-null, or !! throws.
        val taxaEntrega =
            if (modalidadesRetiradaItem != null) modalidadesRetiradaItem!!.valor!! else 0.0
        var subtotalEntrega = 0.0
        subtotalEntrega =
            if (adhoc == true) this.subtotalKilo ?: 0.0 else this.totalCarrinho
        this.subTotalCarrinho = subtotalEntrega
        // Base for the service fee percentage: products plus delivery fee, before any discount.
        this.valor_total_sem_descontos = this.totalCarrinho + taxaEntrega

        var taxaEntregaGratis = 0.0
        // taxaEntregaGratis holds the service fee, charged only for modes above VIAGEM with a
        // positive taxaServico valor: valor percent of the base plus minimo, capped at maximo.
        // Example: 10% of 50 is 5, plus a minimo of 1 is 6, capped at a maximo of 4 gives 4.
        taxaEntregaGratis =
            if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 > ModalidadeRetirada.VIAGEM.value
                && this.estabelecimento?.taxaServico != null
                && this.estabelecimento!!.taxaServico!!.valor ?: 0.0 > 0
            ) {
                taxaEntregaGratis =
                    this.estabelecimento!!.taxaServico!!.valor!! * this.valor_total_sem_descontos / 100.0f
                if (this.estabelecimento!!.taxaServico!!.minimo != null)
                    taxaEntregaGratis += this.estabelecimento!!.taxaServico!!.minimo!!
                if (this.estabelecimento!!.taxaServico!!.maximo != null && taxaEntregaGratis > this.estabelecimento!!.taxaServico!!.maximo!!) {
                    taxaEntregaGratis =
                        this.estabelecimento!!.taxaServico!!.maximo!!
                }
                taxaEntregaGratis
            } else
                0.0
        if (this.cupomSelecionado != null) {
            var desconto = 0.0

            // Fee discount from the coupon, worked on delivery plus service fee, and only when the
            // coupon's fee minimum is below that sum. Type 2 takes a percentage and any other
            // positive type a fixed value; the result is capped by the coupon's fee maximum and by
            // the fees. Example: fees of 10 at 50% give 5, capped at a maximum of 4.
            if ((taxaEntrega + taxaEntregaGratis) > 0) {

                if (this.cupomSelecionado?.tipoValorCupomModalidadeRetirada ?: 0 > 0 && this.cupomSelecionado?.valorMinimoCupomModalidadeRetirada ?: 0.0 < (taxaEntrega + taxaEntregaGratis)) {
                    desconto = if (this.cupomSelecionado?.tipoValorCupomModalidadeRetirada != null && this.cupomSelecionado?.tipoValorCupomModalidadeRetirada == 2) {
                        (this.cupomSelecionado?.valorCupomModalidadeRetirada ?: 0.0) * (taxaEntrega + taxaEntregaGratis) / 100
                    } else {
                        this.cupomSelecionado?.valorCupomModalidadeRetirada ?: 0.0
                    }
                    desconto =
                        if ((this.cupomSelecionado?.valorMaximoCupomModalidadeRetirada != null) && (desconto > this.cupomSelecionado?.valorMaximoCupomModalidadeRetirada ?: 0.0)) this.cupomSelecionado?.valorMaximoCupomModalidadeRetirada!! else desconto
                    desconto =
                        if ((desconto > taxaEntrega + taxaEntregaGratis)) (taxaEntrega + taxaEntregaGratis) else desconto
                }
            }


            var descontoCupom = 0.0
            // tipoValor 1 takes the coupon's valor as a fixed amount; any other tipoValor takes
            // the percentage branch below.
            if (this.cupomSelecionado != null && this.cupomSelecionado?.tipoValor == 1) {
                descontoCupom = this.cupomSelecionado?.valor!!
                // A maximum caps the discount only when it is above zero. The discount is also
                // capped at the products total, so 60 off a 40 cart becomes 40.
                if ((this.cupomSelecionado?.valorMaximo != null)
                    && (this.cupomSelecionado?.valorMaximo ?: 0.0 > 0)
                    && (this.cupomSelecionado?.valorMaximo!! < descontoCupom)
                ) {
                    descontoCupom = this.cupomSelecionado?.valorMaximo!!
                }
                if (descontoCupom > this.totalCarrinho) {
                    descontoCupom = this.totalCarrinho
                }
                val totalComDesconto = this.totalCarrinho - descontoCupom


                // The coupon's fee discount comes off here. The service fee is not in valor_total
                // yet; it is added where totalCarrinho is set below.
                this.valor_total = totalComDesconto + taxaEntrega - desconto
                if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value
                    && this.estabelecimento?.possuiEntregaGratis == true
                    && this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0
                ) {
                    // Free delivery replaces any fee discount from the coupon and covers delivery
                    // plus service fee. Setting totalCarrinho below adds the service fee back, so the
                    // payable total ends up equal to the discounted products. Example: products 40, coupon 5,
                    // delivery 8, service 2 gives valor_total 35 + 8 - 10 = 33 and a total of 35.
                    desconto = taxaEntrega + taxaEntregaGratis
                    this.valor_total = totalComDesconto + taxaEntrega - desconto

                }
                // The payable amount is raised to zero when the discounts exceed it.
                if (this.valor_total < 0) {
                    this.valor_total = 0.0
                }

                // VALORMINIMO earns pontos for each whole step of valorMinimo in the discounted
                // products: 35 with a step of 10 and 2 points a step gives 3 × 2 = 6.
                if (modelo == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                    var VALOR = fidelidadeModeloPontos?.valorMinimo ?: 0.0
                    if (totalComDesconto >= VALOR) {
                        var quociente = (totalComDesconto / VALOR).toInt()
                        pontosAux = quociente * (fidelidadeModeloPontos?.pontos ?: 0.0)
                    }
                } else if (modelo == ModeloPontosFidelidadeEnum.COMANDA.value) {
                    // COMANDA earns a flat pontos once the undiscounted products reach
                    // valorMinimo.
                    if (this.totalCarrinho >= fidelidadeModeloPontos?.valorMinimo ?: 0.0) {
                        pontosAux = fidelidadeModeloPontos?.pontos ?: 0.0
                    }
                } else if (modelo == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    // PRODUTO keeps the per-item sum from the loop; print only writes it to
                    // standard output.
                    print(pontosAux)
                } else {
                    pontosAux = 0.0
                }

                // The service fee is added here, after the coupon and fee discounts.
                this.totalCarrinho = this.valor_total + taxaEntregaGratis
                if (this.usoCarteira < this.totalCarrinho) {
                    if (this.usoCarteira > this.totalCarrinho) {
                        this.usoCarteira = this.totalCarrinho
                    }
                }
                // Unless carteiraUser allows the wallet on fees, wallet use is capped at the total
                // minus fees: a total of 35 with fees of 10 caps a wallet use of 30 at 25.
                if (this.usoCarteira > 0 && this.carteiraUser?.usoSaldoTaxaEntrega != true) {

                    this.taxaCarrinho = taxaEntrega + taxaEntregaGratis
                    if ((this.totalCarrinho - this.taxaCarrinho) < this.usoCarteira) {
                        this.usoCarteira = this.totalCarrinho - this.taxaCarrinho
                    }
                    if (this.usoCarteira < 0) {
                        this.usoCarteira = 0.0
                    }
                }
                // A first-purchase boost period adds its valor to the points and skips the level
                // boosts. Otherwise the level boost and then the interval boost multiply the
                // points: 6 points with a stage valor of 2 and an interval valor of 1.5 give 18.
                var periodo = estabelecimento?.boostPrimeiraCompra?.periodo ?: ""
                if (periodo.isNotEmpty()) {
                    var boostValor = estabelecimento?.boostPrimeiraCompra?.valor ?: 0.0
                    pontosAux += boostValor
                } else {
                    if (estabelecimento?.fidelidadeBoostPontos != null) {
                        this.calcularNivelBoost(pontosAux)
                        if (this.nivelBoost > 0) {
                            var boost = this.boostNivel?.valor ?: 1.0
                            if (boost > 0) {
                                pontosAux *= boost
                            }
                        }
                        if (this.boostNivelIntervalo?.periodoProximoPedido != null) {
                            var boost = this.boostNivelIntervalo?.valor ?: 1.0
                            if (boost > 0) {
                                pontosAux *= boost
                            }
                        }
                    }
                }
                // Kept for purchase analytics and ad hoc orders; the view then receives the fees
                // and both discounts.
                this.taxaTotalCarrinho = taxaEntrega + taxaEntregaGratis
                val view = getView()
                if (view != null) {
                    view.showTotalValores(
                        formatCurrency(this.subTotalCarrinho),
                        descontoCupom,
                        formatCurrency(this.totalCarrinho),
                        taxaEntrega + taxaEntregaGratis,
                        desconto,
                        this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                        pontosAux.toInt(),
                        this.adhoc == true,
                        this.subtotalKilo ?: 0.0,
                        this.usoCarteira,
                        this.carteira
                    )
                }

            } else {
                // Percentage coupon: valor percent of the products, capped by valorMaximo when it
                // is set and by the products total. Example: 10% of 80 is 8, and a maximum of 5
                // leaves 5.
                var descontoCupom = this.cupomSelecionado?.valor!! / 100 * this.totalCarrinho
                if (this.cupomSelecionado?.valorMaximo != null && this.cupomSelecionado?.valorMaximo!! < descontoCupom) {
                    descontoCupom = this.cupomSelecionado?.valorMaximo!!
                }
                if (descontoCupom > this.totalCarrinho) {
                    descontoCupom = this.totalCarrinho
                }
                // Free delivery replaces any coupon fee discount with delivery plus service fee.
                if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value && this.estabelecimento?.possuiEntregaGratis == true) {
                    if (this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0) {
                        desconto = taxaEntrega + taxaEntregaGratis
                    }
                }
                // Example: products 80, coupon 5 and delivery 8 give 83; with free delivery and a
                // service fee of 2, desconto is 10 and this gives 73.
                this.valor_total = this.totalCarrinho - descontoCupom + taxaEntrega - desconto
                if (this.valor_total < 0) {
                    this.valor_total = 0.0
                }


                //Pontos a Creditar
                if (modelo == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                    var valorFixo = fidelidadeModeloPontos?.valorMinimo ?: 0.0
                    if (this.totalCarrinho - descontoCupom >= valorFixo) {
                        var quociente = ((this.totalCarrinho - descontoCupom) / valorFixo).toInt()
                        pontosAux = quociente * (fidelidadeModeloPontos?.pontos ?: 0.0)
                    }
                } else if (modelo == ModeloPontosFidelidadeEnum.COMANDA.value) {
                    if (this.totalCarrinho >= fidelidadeModeloPontos?.valorMinimo ?: 0.0) {
                        pontosAux = fidelidadeModeloPontos?.pontos ?: 0.0
                    }
                } else if (modelo == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    print(pontosAux)
                } else {
                    pontosAux = 0.0
                }
                // Same formula and inputs as the service fee worked out above, so it yields the
                // same figure; modes up to VIAGEM get 0.
                var taxaRecalculada = 0.0
                if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 > ModalidadeRetirada.VIAGEM.value) {
                    if ((this.estabelecimento?.taxaServico != null) && (this.estabelecimento!!.taxaServico!!.valor ?: 0.0 > 0)) {
                        taxaRecalculada =
                            this.estabelecimento!!.taxaServico!!.valor!! * this.valor_total_sem_descontos / 100.0f
                        if (this.estabelecimento!!.taxaServico!!.minimo != null) {
                            taxaRecalculada += this.estabelecimento!!.taxaServico!!.minimo!!
                        }
                        if ((this.estabelecimento!!.taxaServico!!.maximo != null) && (taxaRecalculada > this.estabelecimento!!.taxaServico!!.maximo!!)) {
                            taxaRecalculada =
                                this.estabelecimento!!.taxaServico!!.maximo!!
                        }
                    } else {
                        taxaRecalculada = 0.0
                    }
                }

                // Continuing the example, a service fee of 2 gives 83 + 2 = 85 without free
                // delivery and 73 + 2 = 75 with it.
                this.totalCarrinho = this.valor_total + taxaRecalculada
                if (this.usoCarteira < this.totalCarrinho && this.usoCarteira > this.totalCarrinho) {
                    this.usoCarteira = this.totalCarrinho
                }

                // Same wallet cap as in the fixed-coupon branch, with the recomputed service fee
                // among the fees.
                if (this.usoCarteira > 0 && this.carteiraUser?.usoSaldoTaxaEntrega != true) {
                    this.taxaCarrinho = taxaEntrega + taxaRecalculada
                    if ((this.totalCarrinho - this.taxaCarrinho) < this.usoCarteira) {
                        this.usoCarteira = this.totalCarrinho - this.taxaCarrinho
                    }
                    if (this.usoCarteira < 0) {
                        this.usoCarteira = 0.0
                    }
                }

                var periodo = estabelecimento?.boostPrimeiraCompra?.periodo ?: ""
                if (periodo.isNotEmpty()) {
                    var boostValor = estabelecimento?.boostPrimeiraCompra?.valor ?: 0.0
                    pontosAux += boostValor
                } else {
                    if (estabelecimento?.fidelidadeBoostPontos != null) {
                        this.calcularNivelBoost(pontosAux)
                        if (this.nivelBoost > 0) {
                            var boost = this.boostNivel?.valor ?: 1.0
                            if (boost > 0) {
                                pontosAux *= boost
                            }
                        }
                        if (this.boostNivelIntervalo?.periodoProximoPedido != null) {
                            var boost = this.boostNivelIntervalo?.valor ?: 1.0
                            if (boost > 0) {
                                pontosAux *= boost
                            }
                        }
                    }
                }

                this.taxaTotalCarrinho = taxaEntrega + taxaRecalculada
                val view = getView()
                if (view != null) {
                    view.showTotalValores(
                        formatCurrency(this.subTotalCarrinho),
                        descontoCupom,
                        formatCurrency(this.totalCarrinho),
                        taxaEntrega + taxaRecalculada,
                        desconto,
                        this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                        pontosAux.toInt(),
                        this.adhoc == true,
                        this.subtotalKilo ?: 0.0,
                        this.usoCarteira,
                        this.carteira
                    )
                }
            }
        } else if (this.cartaoSelecionado != null && this.cartaoSelecionado!!.desconto) {

            // Card discount branch, reached only without a coupon and when the selected card has
            // desconto set.
            val subTotal =
                if (adhoc == true) formatCurrency(this.subtotalKilo ?: 0.0) else formatCurrency(
                    this.totalCarrinho
                )
            this.subTotalCarrinho = if (adhoc == true) this.subtotalKilo ?: 0.0 else totalCarrinho
            // valorDesconto percent of the products, capped at the card's valorMaximo and at the
            // products total: 10% of 40 is 4, and a maximum of 5 leaves 4.
            var descontoCartao = (this.cartaoSelecionado?.valorDesconto ?: 0.0) / 100 * this.totalCarrinho
            if (descontoCartao > this.cartaoSelecionado?.valorMaximo?.toDouble() ?: 0.0) {
                descontoCartao = this.cartaoSelecionado!!.valorMaximo.toDouble()
            }
            if (descontoCartao > this.totalCarrinho) {
                descontoCartao = this.totalCarrinho
            }
            // Delivery orders that reach the free-delivery minimum have both delivery and service
            // fee taken off.
            var taxaEntregaGratisResult = 0.0
            if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value) {
                taxaEntregaGratisResult =
                    if (this.estabelecimento?.possuiEntregaGratis == true && (this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)
                    ) taxaEntrega + taxaEntregaGratis else 0.0
            }

            // Example: products 40, card discount 4 and fees of 8 + 2 waived give valorTotal 26
            // and valor_total 34; adding the service fee below gives 36.
            var valorTotal = this.totalCarrinho - descontoCartao - taxaEntregaGratisResult
            this.valor_total = valorTotal + taxaEntrega
            // Same value as before (products plus delivery), so taxaRecalculada below equals
            // taxaEntregaGratis.
            this.valor_total_sem_descontos = this.totalCarrinho + taxaEntrega

            // Points count on the amount after the card discount and any free delivery.
            if (modelo == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                var valorFixo = fidelidadeModeloPontos?.valorMinimo ?: 0.0
                if (valorTotal >= valorFixo) {
                    var quociente = (valorTotal / valorFixo).toInt()
                    pontosAux = quociente * (fidelidadeModeloPontos?.pontos ?: 0.0)
                }
            } else if (modelo == ModeloPontosFidelidadeEnum.COMANDA.value) {
                if (this.totalCarrinho >= fidelidadeModeloPontos?.valorMinimo ?: 0.0) {
                    pontosAux = fidelidadeModeloPontos?.pontos ?: 0.0
                }
            } else if (modelo == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                print(pontosAux)
            } else {
                pontosAux = 0.0
            }
            var taxaRecalculada = 0.0
            if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 > ModalidadeRetirada.VIAGEM.value) {
                if ((this.estabelecimento?.taxaServico != null) && (this.estabelecimento!!.taxaServico!!.valor ?: 0.0 > 0)) {
                    taxaRecalculada =
                        this.estabelecimento!!.taxaServico!!.valor!! * this.valor_total_sem_descontos / 100.0f
                    if (this.estabelecimento!!.taxaServico!!.minimo != null) {
                        taxaRecalculada += this.estabelecimento!!.taxaServico!!.minimo!!
                    }
                    if ((this.estabelecimento!!.taxaServico!!.maximo != null) && (taxaRecalculada > this.estabelecimento!!.taxaServico!!.maximo!!)) {
                        taxaRecalculada =
                            this.estabelecimento!!.taxaServico!!.maximo!!
                    }
                } else {
                    taxaRecalculada = 0.0
                }
            }

            this.totalCarrinho = this.valor_total + taxaRecalculada
            if (this.usoCarteira < this.totalCarrinho && this.usoCarteira > this.totalCarrinho) {
                this.usoCarteira = this.totalCarrinho
            }

            if (this.usoCarteira > 0 && this.carteiraUser?.usoSaldoTaxaEntrega != true) {
                this.taxaCarrinho = taxaEntrega + taxaRecalculada
                if ((this.totalCarrinho - this.taxaCarrinho) < this.usoCarteira) {
                    this.usoCarteira = this.totalCarrinho - this.taxaCarrinho
                }
                if (this.usoCarteira < 0) {
                    this.usoCarteira = 0.0
                }
            }

            // Recomputed with taxaRecalculada, which equals taxaEntregaGratis here; the view
            // receives it as the discount figure.
            if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value) {
                taxaEntregaGratisResult =
                    if (this.estabelecimento?.possuiEntregaGratis == true && (this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)
                    ) taxaEntrega + taxaRecalculada else 0.0
            }
            var periodo = estabelecimento?.boostPrimeiraCompra?.periodo ?: ""
            if (periodo.isNotEmpty()) {
                var boostValor = estabelecimento?.boostPrimeiraCompra?.valor ?: 0.0
                pontosAux += boostValor
            } else {
                if (estabelecimento?.fidelidadeBoostPontos != null) {
                    this.calcularNivelBoost(pontosAux)
                    if (this.nivelBoost > 0) {
                        var boost = this.boostNivel?.valor ?: 1.0
                        if (boost > 0) {
                            pontosAux *= boost
                        }
                    }
                    if (this.boostNivelIntervalo?.periodoProximoPedido != null) {
                        var boost = this.boostNivelIntervalo?.valor ?: 1.0
                        if (boost > 0) {
                            pontosAux *= boost
                        }
                    }
                }
            }
            this.taxaTotalCarrinho = taxaEntrega + taxaRecalculada
            val view = getView()
            if (view != null) {
                view.showTotalValores(
                    subTotal,
                    descontoCartao,
                    formatCurrency(this.totalCarrinho),
                    taxaEntrega + taxaRecalculada,
                    taxaEntregaGratisResult,
                    this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                    pontosAux.toInt(),
                    this.adhoc == true,
                    this.subtotalKilo ?: 0.0,
                    this.usoCarteira,
                    this.carteira
                )
            }
        } else {
            // No coupon and no discount card: only free delivery can lower the amount.
            val subTotal =
                if (adhoc == true) formatCurrency(this.subtotalKilo ?: 0.0) else formatCurrency(
                    this.totalCarrinho
                )
            this.subTotalCarrinho = if (adhoc == true) this.subtotalKilo ?: 0.0 else totalCarrinho
            var taxaEntregaGratisResult = 0.0
            if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value) {
                taxaEntregaGratisResult =
                    if (this.estabelecimento?.possuiEntregaGratis == true && this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0
                    ) taxaEntrega + taxaEntregaGratis else 0.0
            }

            // Products plus delivery minus any free-delivery amount: 50 + 8 - 10 = 48.
            var valorTotal = valor_total_sem_descontos - taxaEntregaGratisResult

            // The subtotal is hidden when nothing was taken off the products total
            val subTotalExibido = if (valorTotal == this.totalCarrinho) "" else subTotal


            this.valor_total = valorTotal
            // From here the base includes the free-delivery reduction, so in that example the
            // service fee below is worked on 48, not on 58.
            this.valor_total_sem_descontos = valorTotal
            // No card discount applies in this branch, so the view is shown 0.
            var descontoCartao = 0.0
            if (modelo == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                var valorFixo = fidelidadeModeloPontos?.valorMinimo ?: 0.0
                // Points here count on the products total.
                if (this.totalCarrinho >= valorFixo) {
                    var quociente = (this.totalCarrinho / valorFixo).toInt()
                    pontosAux = quociente * (fidelidadeModeloPontos?.pontos ?: 0.0)
                }
            } else if (modelo == ModeloPontosFidelidadeEnum.COMANDA.value) {
                if (this.totalCarrinho >= fidelidadeModeloPontos?.valorMinimo ?: 0.0) {
                    pontosAux = fidelidadeModeloPontos?.pontos ?: 0.0
                }
            } else if (modelo == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                print(pontosAux)
            } else {
                pontosAux = 0.0
            }

            var taxaRecalculada = 0.0
            if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 > ModalidadeRetirada.VIAGEM.value) {
                if ((this.estabelecimento?.taxaServico != null) && (this.estabelecimento!!.taxaServico!!.valor ?: 0.0 > 0)) {
                    taxaRecalculada =
                        this.estabelecimento!!.taxaServico!!.valor!! * this.valor_total_sem_descontos / 100.0f
                    // In this branch minimo and maximo apply only when above zero. Example:
                    // products 50 and delivery 5 give 55, 10% of that is 5.5, and a maximo of 4
                    // makes the fee 4.
                    if (this.estabelecimento!!.taxaServico!!.minimo != null && this.estabelecimento!!.taxaServico!!.minimo ?: 0.0 > 0) {
                        taxaRecalculada += this.estabelecimento!!.taxaServico!!.minimo!!
                    }
                    if (this.estabelecimento!!.taxaServico!!.maximo != null && this.estabelecimento!!.taxaServico!!.maximo ?: 0.0 > 0) {
                        if ((taxaRecalculada > this.estabelecimento!!.taxaServico!!.maximo!!)) {
                            taxaRecalculada =
                                this.estabelecimento!!.taxaServico!!.maximo!!
                        }
                    }
                } else {
                    taxaRecalculada = 0.0
                }
            }

            // Continuing the example: 55 + 4 = 59.
            this.totalCarrinho = this.valor_total + taxaRecalculada
            if (this.usoCarteira < this.totalCarrinho && this.usoCarteira > this.totalCarrinho) {
                this.usoCarteira = this.totalCarrinho
            }
            if (this.usoCarteira > 0 && this.carteiraUser?.usoSaldoTaxaEntrega != true) {
                this.taxaCarrinho = taxaEntrega + taxaRecalculada
                if ((this.totalCarrinho - this.taxaCarrinho) < this.usoCarteira) {
                    this.usoCarteira = this.totalCarrinho - this.taxaCarrinho
                }
                if (this.usoCarteira < 0) {
                    this.usoCarteira = 0.0
                }
            }
            var periodo = estabelecimento?.boostPrimeiraCompra?.periodo ?: ""
            if (periodo.isNotEmpty()) {
                var boostValor = estabelecimento?.boostPrimeiraCompra?.valor ?: 0.0
                pontosAux += boostValor
            } else {
                if (estabelecimento?.fidelidadeBoostPontos != null) {
                    this.calcularNivelBoost(pontosAux)
                    if (this.nivelBoost > 0) {
                        var boost = this.boostNivel?.valor ?: 1.0
                        if (boost > 0) {
                            pontosAux *= boost
                        }
                    }
                    if (this.boostNivelIntervalo?.periodoProximoPedido != null) {
                        var boost = this.boostNivelIntervalo?.valor ?: 1.0
                        if (boost > 0) {
                            pontosAux *= boost
                        }
                    }
                }
            }

            this.taxaTotalCarrinho = taxaEntrega + taxaRecalculada
            val view = getView()
            if (view != null) {
                view.showTotalValores(
                    subTotalExibido,
                    descontoCartao,
                    formatCurrency(this.totalCarrinho),
                    taxaEntrega + taxaRecalculada,
                    taxaEntregaGratisResult,
                    this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                    pontosAux.toInt(),
                    this.adhoc == true,
                    this.subtotalKilo ?: 0.0,
                    this.usoCarteira,
                    this.carteira
                )
            }
        }

    }

    override fun getValorCarrinho(): Double {
        return totalCarrinho
    }

    /**
     * Fees the wallet may not pay for; 0 when the last calcularTotal used no wallet money.
     */
    override fun getValorTaxaCarrinho(): Double {
        return taxaCarrinho
    }

    override fun getSubTotalCarrinho(): Double {
        return subTotalCarrinho
    }
    /**
     * Replaces the edited item at index, then rewrites the whole stored cart in list order and
     * reloads it, which reprices. A null or -1 index is ignored; any other index outside the list
     * throws from ArrayList.set.
     */
    override fun itemPedidoEditado(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        if (index == null || index == -1)
            return

        produtosCarrinho?.set(index, pedidoItemViewModel)

        SharedLocalBD.excluirPedido(getContext())

        produtosCarrinho?.let { list ->
            for (item in list) {
                SharedLocalBD.adicionarPedidoItem(getContext(), item)
            }
        }
        loadProdutosCarrinho()
    }

    /**
     * Merges a suggestion into the loaded cart: an item with the same produtoId and
     * acompanhamentoTexto gets the suggestion's quantity added, so 2 plus 1 becomes 3; otherwise
     * the suggestion is appended. The stored cart is then cleared, rewritten from the list and
     * reloaded, which reprices.
     */
    override fun addPedidoSugestao(pedido: PedidoItemViewModel) {
        val pedidosEquals = produtosCarrinho?.filter {
            it.produtoId == pedido.produtoId && it.acompanhamentoTexto == pedido.acompanhamentoTexto
        }

        if ((pedidosEquals?.size ?: 0) > 0) {
            val index = produtosCarrinho?.indexOf(pedidosEquals!!.first()) ?: -1
            if (index >= 0) {
                produtosCarrinho!![index] .quantidade += pedido.quantidade
            } else {
                produtosCarrinho?.add(pedido)
            }
        } else {
            produtosCarrinho?.add(pedido)
        }

        SharedLocalBD.excluirPedido(context)

        produtosCarrinho?.let { list ->
            for (item in list) {
                SharedLocalBD.adicionarPedidoItem(getContext(), item)
            }
        }
        loadProdutosCarrinho()
    }

    /**
     * Checks login, settles the payment, builds the item requests and then shows the disclaimer or
     * goes on to goToAnalisarPedido. Without a cached user it sends the user to goAccountKit or to
     * login instead.
     */
    override fun realizarCompra() {
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        if(user == null) {
            // Não está logado nem autenticado
            if(userCadastro != null && userCadastro!!.statusCadastro == 2){
                        getView()?.goAccountKit(REQUEST_ACCOUNT_COMPRAR)
                    }
                    else{
                        getView()?.goLogin(check_comprar = true);
                    }
        } else {
            // A zero total needs no card: a synthetic card with an empty id pays with FIDELIDADE
            // when the last calcularTotal found a prize item, or with PROMOCIONALCUPOM otherwise.
            if (valor_total == 0.0) {
                if (produtoPremio) {
                    cartaoSelecionado = CartoesItem(
                        "",
                        TipoPagamentoEnum.FIDELIDADE.value
                    )
                } else {
                    cartaoSelecionado = CartoesItem(
                        "",
                        TipoPagamentoEnum.PROMOCIONALCUPOM.value
                    )
                }
            } else {
                // A card is required unless the wallet covers valor_total: a total of 30 with a
                // wallet use of 30 goes on without one.
                if (cartaoSelecionado == null && usoCarteira < valor_total) {
                    getView()?.showErroSelecionarFormaPagamento()
                    return
                }
            }

            // Rebuilt on each call. Each accompaniment passes nomeAcompanhamento in two argument
            // positions.
            produtosItem = arrayListOf<ProdutosItemRequest>()
            produtosCarrinho?.forEach { produto ->
                var acompanhamentos = arrayListOf<AcompanhamentoRequest>()
                produto.acompanhamentos?.forEach { acompanhamentosViewModel ->
                    acompanhamentos.add (
                            AcompanhamentoRequest(
                                acompanhamentosViewModel.codigo.toString(),
                                acompanhamentosViewModel.nomeAcompanhamento,
                                acompanhamentosViewModel.preco,
                                acompanhamentosViewModel.precoDelivery,
                                acompanhamentosViewModel.delivery,
                                acompanhamentosViewModel.nomeAcompanhamento,
                                grupoId = acompanhamentosViewModel.grupoId
                            )
                    )
                }
                produtosItem?.add(
                    ProdutosItemRequest(
                        produto.produtoId,
                            produto.observacao,
                            produto.produtoId ?: 0,
                            produto.produtoCodigoKilo ?: "",
                        produto.quantidade,
                            acompanhamentos,
                        produto.preco,
                        produto.precoEmbalagem,
                        produto.delivery,
                        produto.produtoNome,
                        produto.quantidadeFracionada,
                        cupomId = produto.cupomId,
                            fidelidadeModeloPontosId = produto.fidelidadeModeloPontosId ?: 0,
                            fidelidadeProdutoPremioId = produto.fidelidadeProdutoPremioId ?: 0,
                            fidelidadeBeneficioId = produto.fidelidadeBeneficioId,
                            beneficioAtivo = produto.beneficioAtivo,
                        pedidoRepetido =  produto.pedidoRepetido
                    )
                )
            }

            // The first loyalty model's id, or 0 when there is none.
            fidelidadeModelo =
                if (estabelecimento?.fidelidadeModelosPontos?.isNullOrEmpty() == false)
                    estabelecimento?.fidelidadeModelosPontos!![0].fidelidadeModeloPontosId
                else 0

            // Both ids are reset first, so an order without a coupon or without a selected address
            // sends 0.
            cupomId = 0
            enderecoId = 0

            cupomSelecionado?.let {
                // The selected coupon must carry a cupomId, and the selected address an
                // enderecoId, or !! throws.
                cupomId = it.cupomId!!
            }

            val endereco = SharedLocalBD.getEnderecoSelecionado(context)
            endereco?.let {
                enderecoId = endereco.enderecoId!!
            }


            // With a disclaimer enabled, the RAIO rule shows the acknowledgement modal only when
            // raio exceeds distancia; any other rule always shows it. Without a disclaimer the
            // order goes straight on.
            if (modalidadesRetiradaItem?.exibirDisclaimer ?: false) {
                if((modalidadesRetiradaItem?.regraDisclaimer
                        ?: 0) == RegraDisclaimerEnum.RAIO.value
                ) {
                    if ((estabelecimento?.localizacao?.raio
                            ?: 0.0) > (estabelecimento?.localizacao?.distancia ?: 0.0f)
                    ) {
                        getView()?.showModalCiente()
                    } else
                        goToAnalisarPedido()
                } else
                    getView()?.showModalCiente()
            } else {
                goToAnalisarPedido()
            }
        }
    }

    // Sends the order for analysis; depending on the payment method and the selected card,
    // the CVV dialog is shown first and the entered CVV is passed along.
    override fun goToAnalisarPedido() {
        // pedidoRepetido is true when any item is flagged as a repeated order.
        var pedidoRepetido = false
        for (produto in produtosItem!!) {
            if(produto.pedidoRepetido == true){
                pedidoRepetido = true
                break
            }
        }
        // Paying on delivery never asks for a CVV; the card and its cartaoId, bandeiraId and
        // bandeira must be non-null.
        if (pagamentoNaEntrega) {

            var bandeiraId = 0
            if(cartaoSelecionado?.bandeiraAlpeId != null){
                bandeiraId = cartaoSelecionado?.bandeiraAlpeId!!
            }

            analisarPedido("", useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado?.tipoCartao ?: 0, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!,bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo,modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
        } else {
            // A card with a bandeiraAlpeId above zero always asks for the CVV and sends that id.
            if(cartaoSelecionado?.bandeiraAlpeId != null && ( cartaoSelecionado?.bandeiraAlpeId ?: 0) > 0){
                getView()?.showdialogCvv {
                    analisarPedido(it, useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado?.tipoCartao ?: 0, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!, cartaoSelecionado?.bandeiraAlpeId!!, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                }
            }else {

                var bandeiraId = 0
                if(cartaoSelecionado?.bandeiraAlpeId != null){
                    bandeiraId = cartaoSelecionado?.bandeiraAlpeId!!
                }

                // Otherwise the card's own pedirCvv flag decides whether the CVV is asked for.
                if (cartaoSelecionado?.pedirCvv == true) {
                    getView()?.showdialogCvv {
                        analisarPedido(it, useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado!!.tipoCartao!!, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!,bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                    }
                }else {
                    val tipoCartao: Int? = cartaoSelecionado?.tipoCartao

                    // Each flag includes the previous one, so isSodexo is true for TICKET, ALELO,
                    // VR and SODEXO cards, and any of them asks for the CVV.
                    val isTicket: Boolean = tipoCartao != null && tipoCartao == TipoPagamentoEnum.TICKET.value

                    val isAlelo: Boolean = isTicket || (tipoCartao != null && tipoCartao == TipoPagamentoEnum.ALELO.value)

                    val isVr: Boolean = isAlelo || (tipoCartao != null && tipoCartao == TipoPagamentoEnum.VR.value)

                    val isSodexo: Boolean = isVr || (tipoCartao != null && tipoCartao == TipoPagamentoEnum.SODEXO.value)

                    if (isSodexo) {
                        getView()?.showdialogCvv {
                            analisarPedido(it, useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado!!.tipoCartao!!, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!,bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                        }
                    } else {
                        // Only this path accepts a null card, sending 0 and an empty brand, as
                        // when the wallet covers the whole total.
                        analisarPedido("", useCPF, produtosItem!!, cartaoSelecionado?.cartaoId ?: 0, estabelecimento?.id ?: 0, cartaoSelecionado?.tipoCartao ?: 0, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado?.bandeiraId ?: 0, cartaoSelecionado?.bandeira ?: "",bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                    }
                }
            }
        }
    }

    /**
     * Queries the payment status by comandaBalcaoId. Approval logs the purchase value (valor_total
     * minus fees), stores the order and request, and finishes a regular purchase, or for kilo
     * finishes the kilo screen and starts integration checks 5 seconds later. Denial or timeout
     * attach erroPagamento and finish through finishProgressCompra. A pending status asks again at
     * once, with no delay, until another status returns; a network error closes progress and shows
     * a toast.
     */
    override fun obterStatusVisaCheckout(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean) {
        apiClient.obterStatusVisaCheckout(pedido.comandaBalcaoId,
                Response.Listener { response ->
                    if (response.sucesso) {
                        val status = response.statusPagamento
                        if (status == StatusPagamento.APROVADO.getValue()) {
                            (context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId,
                                    this.valor_total - this.taxaTotalCarrinho, pedido.pedidoItems)

                            this.responseKilo = pedido
                            this.requestKilo = requestAdicionar
                            if (isKilo) {
                                // Give the backend time before validating the order over SignalR
                                Handler().postDelayed({ validateSignalR(pedido.comandaBalcaoId) }, 5000)
                                getView()?.finishCompraKilo()
                            } else
                                getView()?.finishProgressCompra(true, requestAdicionar, pedido)
                        } else if (status == StatusPagamento.NEGADO.getValue()) {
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

    /**
     * Status loop for obterStatusAlelo: approval, pending and network errors are handled as in
     * obterStatusVisaCheckout, while denial, timeout and a failed reply finish the kilo or the
     * regular screen according to isKilo. A status other than the four handled leaves the view as
     * it is.
     */
    override fun obterStatusAlelo(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean) {
        apiClient.obterStatusAlelo(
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

    /**
     * Same flow as obterStatusAlelo, with apiClient.obterStatusTicket and a pending status
     * re-querying through this method.
     */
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

    /**
     * Same flow as obterStatusAlelo, with apiClient.obterStatusAlpe. efetivarPedido also sends
     * here every pending payment type it does not handle by name.
     */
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

    /**
     * Handles a status reply with the same rules: approval finishes the purchase and, for kilo,
     * schedules validateSignalR; denial or timeout attach erroPagamento and fail; pending asks
     * again through obterStatusAlpe; sucesso false fails.
     */
    private fun obterStatusAlpeCallback(pedido: PedidoResponse, requestAdicionar: AdicionarPedidoRequest, isKilo: Boolean, response: ObterStatusPagamentoResponse) {
        if (response.sucesso) {
            val statusPagamento = response.statusPagamento
            if (statusPagamento == StatusPagamento.APROVADO.value) {
                (context as CarrinhoActivity).logAnalytics_sucesso_compra(pedido.comandaBalcaoId, valor_total - taxaTotalCarrinho, pedido.pedidoItems)
                responseKilo = pedido
                requestKilo = requestAdicionar
                if (isKilo) {
                    Handler().postDelayed({ validateSignalR(pedido.comandaBalcaoId) }, 5000)
                    if (getView() != null)
                        getView()!!.finishCompraKilo()
                } else {
                    if (getView() != null)
                        getView()!!.finishProgressCompra(true, requestAdicionar, pedido)
                }
            } else {
                if (statusPagamento == StatusPagamento.NEGADO.value || statusPagamento == StatusPagamento.TIMEOUT.value) {
                    pedido.erroPagamento = response.erroPagamento
                    if (isKilo) {
                        if (getView() != null)
                            getView()!!.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        if (getView() != null)
                            getView()!!.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                } else {
                    if (statusPagamento == StatusPagamento.PENDENTE.value) {
                        obterStatusAlpe(pedido, requestAdicionar, isKilo)
                    }
                }
            }
        } else {
            if (isKilo) {
                if (getView() != null)
                    getView()!!.finishProgressCompraKilo(false, requestAdicionar, pedido)
            } else {
                if (getView() != null)
                    getView()!!.finishProgressCompra(false, requestAdicionar, pedido)
            }
        }
    }

    /**
     * Closes progress and shows the generic failure toast; the VolleyError is not read.
     */
    private fun obterStatusAlpeError(e: VolleyError) {
        if (getView() != null)
            getView()!!.finishProgress()
        if (context != null)
            UIUtil(context!!).shortToast("Não foi possivel realizar pedido.")
    }

    /**
     * Registra um pedido no repositório.
     */
    override fun efetivarPedido(comanda: Int?, cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int,
                       modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int,bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double, konduto: Konduto?,
                       ip: String?, isKilo: Boolean, codigoComanda: String, fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?, agendamento: AgendamentoRequest?, taxaAdhoc: Double?, carteiraId:Int) {
        // Kilo purchases are always sent with the KILO mode, whatever mode was passed.
        val modalidadeRetiradaRequest = if (isKilo) ModalidadeRetirada.KILO.value else {
            modalidadeRetirada
        }
        // Besides the arguments, the request carries sessionId and the establishment's service-fee
        // taxaId.
        val request = AdicionarPedidoRequest(comanda, cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento, modalidadeRetiradaRequest, enderecoId, cupomId, modalidadeRetiradaValor, modalidadeRetiradaValorSemSubsidio, bandeiraId,bandeiraAlpeId, pagamentoNaEntrega, troco, konduto, ip, codigoComanda, fidelidadeModeloPontosId, subtotal, cardapioAdHoc, sessionId, agendamento, estabelecimento?.taxaServico?.taxaId, carteiraId, taxaAdhoc)
        apiClient.adicionarPedido(request, { pedido ->
            if (pedido.sucesso) {
                val statusPagamento = pedido.statusPagamento
                // Approval stores the order and request for the kilo getters, notifies the view
                // and only then logs the purchase.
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
                        // Pending payments are followed by payment type. PIX stores the order id
                        // and response and shows its dialog instead of polling, and any type not
                        // named here polls through obterStatusAlpe.
                        if (statusPagamento == StatusPagamento.PENDENTE.value) {
                            if (tipoPagamento == TipoPagamentoEnum.ALELO.value) {
                                obterStatusAlelo(pedido, request, isKilo)
                            } else if (tipoPagamento == TipoPagamentoEnum.VISACHECKOUT.value) {
                                obterStatusVisaCheckout(pedido, request, isKilo)
                            } else if (tipoPagamento == TipoPagamentoEnum.TICKET.value) {
                                obterStatusTicket(pedido, request, isKilo)
                            } else if (tipoPagamento == TipoPagamentoEnum.PIX.value) {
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
        // The 50-second limit starts at the first check, which runs 5 seconds after approval, so
        // checks go on for about 55 seconds from approval.
        if (firstTime) {
            Handler().postDelayed({ timeOut = true }, 50000)
            firstTime = false
        }

        // After the limit the view still gets signalRSucesso, with kiloIntegrado false for
        // getKiloIntegrado to report.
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
                    // Not yet integrated, or the reply failed: check again in 5 seconds. A network
                    // error does the same.
                    Handler().postDelayed({ validateSignalR(comanda) }, 5000)
                }
            }, { _ ->
                Handler().postDelayed({ validateSignalR(comanda) }, 5000)
            })
        }
    }

    /**
     * Sends a payment error log; both outcomes are ignored.
     */
    fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest) {
        apiClient.enviarErroMundiPagg(
            request,
            ::enviarErroMundiPaggiSuccess,
            ::enviarErroMundiPaggiError
        )
    }

    /**
     * The error log is only sent to the server. Its outcome changes nothing on screen.
     */
    private fun enviarErroMundiPaggiSuccess(response: BaseResponse) {
    }

    private fun enviarErroMundiPaggiError(error: VolleyError) {
    }

    /**
     * Sets dataPagamentoKilo to 30 seconds from now.
     */
    private fun setData() {
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.SECOND, 30)
        dataPagamentoKilo = calendar.time
    }

    override fun attachView(view: CarrinhoContract.UserView) {
        this.view = view
        // The view's component hands the presenter what it needs (its context).
        this.view?.setupActivityComponent()?.inject(this)
    }

    override fun attachContext(context: Context){
        this.context = context
    }

    /**
     * Logs the purchase attempt, which needs estabelecimento, and splits by mode: KILO hands the
     * order data to the view's kilo loading screen, without the schedule or the repeated-order
     * flag, and every other mode goes to comprar as a regular purchase with an empty comanda code.
     */
    override fun analisarPedido(cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int,
                                cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeira: String, bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double,
                                fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?, agendamento: AgendamentoRequest?, pedidoRepetido: Boolean) {
        view?.analyticsComprar(produtosItem, estabelecimento!!, modalidadeRetirada, tipoPagamento ,bandeira)
        if(modalidadeRetirada == ModalidadeRetirada.KILO.value){
            view?.showLoadingKilo(cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
                modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                pagamentoNaEntrega, troco, fidelidadeModeloPontosId, modalidadeRetiradaValorSemSubsidio, cardapioAdHoc, subtotal)
        }
        else{
            comprar(cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
                modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                pagamentoNaEntrega, troco, false, ""  , fidelidadeModeloPontosId, modalidadeRetiradaValorSemSubsidio, cardapioAdHoc, subtotal, agendamento, pedidoRepetido)
        }
    }

    override fun fecharTelaAgendamento(){
        mostrandoAgendamento = false
    }

    /**
     * Shows purchase progress for regular orders only, then goes on through the IP lookup to
     * efetivarPedido.
     */
    override fun comprar(cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>,
                         cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int,
                         cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
                         pagamentoNaEntrega: Boolean, troco: Double, isKilo: Boolean, codigoComanda: String, fidelidadeModeloPontosId:Int?,
                         modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double? , agendamento: AgendamentoRequest?, pedidoRepetido: Boolean ) {
        if(!isKilo) view?.initProgressCompra()

        getIpAddress(cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
            modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
            pagamentoNaEntrega, troco, isKilo, codigoComanda, fidelidadeModeloPontosId, modalidadeRetiradaValorSemSubsidio, cardapioAdHoc, subtotal, agendamento, pedidoRepetido)

    }

    /**
     * Sends the id stored by SharedLocalBD.getIdOneSignalUsuario when it is not empty; both
     * outcomes are ignored.
     */
    override fun verificarIdUsuarioOneSignal(){
        val idOneSignalUsuario = SharedLocalBD.getIdOneSignalUsuario(context)
        if(idOneSignalUsuario.isNotEmpty()){
            val cadastroIdOneSignal = CadastrarIdOneSignal(idOneSignalUsuario)
            apiClient.cadastroIdOneSignalUsuario(cadastroIdOneSignal,{

            }, {

            })
        }
    }

    private fun getIpAddress(cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>,
                     cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int,
                     cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
                     pagamentoNaEntrega: Boolean, troco: Double, isKilo: Boolean, codigoComanda: String,
                     fidelidadeModeloPontosId:Int?,
                     modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?
                    , agendamento: AgendamentoRequest? , pedidoRepetido:Boolean) {

        val url = "https://api.ipify.org"
        var ipAddress =""
        // The request is asynchronous, so the handler receives every order field to carry the
        // purchase on once the IP reply arrives.
        url.httpGet().response(getIpAddressHandler(ipAddress,subtotal, tipoPagamento, cvv, cpf, produtosItem, cartaoId, estabelecimentoId, modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, modalidadeRetiradaValorSemSubsidio, bandeiraId, bandeiraAlpeId, pagamentoNaEntrega, troco, codigoComanda, fidelidadeModeloPontosId, cardapioAdHoc, agendamento, pedidoRepetido, isKilo))
    }

    /**
     * Builds the reply handler of the IP lookup. The reply body is the address as plain text; on a
     * failed lookup the order goes on with the given ipAddress. The order then goes to
     * efetivarPedido with no comanda and no Konduto data, the id of the wallet picked in clickCartao
     * (0 without one) and, for ad hoc menus, the fees worked out for the cart.
     */
    private fun getIpAddressHandler(ipAddress: String, subtotal: Double?, tipoPagamento: Int, cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>,
                                    cartaoId: Int, estabelecimentoId: Int, modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double,
                                    modalidadeRetiradaValorSemSubsidio: Double, bandeiraId: Int, bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double,
                                    codigoComanda: String, fidelidadeModeloPontosId: Int?, cardapioAdHoc: Boolean?, agendamento: AgendamentoRequest?,
                                    pedidoRepetido: Boolean, isKilo: Boolean): (Request, FuelResponse, Result<ByteArray, FuelError>) -> Unit {
        return { _, _, result ->
            var ip: String? = ipAddress
            result.fold({ data -> ip = String(data).trim() }, { _ -> })
            val carteiraId = carteira?.cartaoId ?: 0
            // The fees of the last calcularTotal, sent only for ad hoc menus.
            val taxaAdhoc = if (cardapioAdHoc == true) taxaTotalCarrinho else null
            efetivarPedido(null, cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento, modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor,
                bandeiraId, bandeiraAlpeId, pagamentoNaEntrega, troco, null, ip, isKilo, codigoComanda, fidelidadeModeloPontosId, modalidadeRetiradaValorSemSubsidio,
                cardapioAdHoc, subtotal, agendamento, taxaAdhoc, carteiraId)
        }
    }

    /**
     * Negotiates a hub connection for the current user and waits for one integracao message. The
     * request carries the registration's usuarioId as the client principal header, which is the
     * text null when no registration is stored. Only a 200 reply opens the hub; any other status
     * does nothing.
     */
    override fun signalRIntegracao(){
        val baseUrl = "${BASE_URL}${INTEGRACAO}"
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        baseUrl.httpPost().header(Pair("Content-Type", CONTENT_TYPE), Pair("Accept", CONTENT_TYPE), Pair("x-ms-client-principal-id", userCadastro?.usuarioId.toString())).responseObject(SignalRResponse.Deserializer()) { _, response, result ->
            if(response.statusCode == 200){
                // Obtem URL e Access token
                val url = result.get().url!!
                // A reply without url or accessToken throws at !!.
                val accessToken = result.get().accessToken!!
                // Cria o Hub Connection
                hubConnection = HubConnectionBuilder.create(url).withAccessTokenProvider(Single.defer { Single.just(accessToken) }).build()
                // Conecta com o HubConnection
                hubConnection.on("integracao", { integracao: SignalRIntegracao? ->
                    this@CarrinhoPresenter.signalRIntegrou = true
                    this@CarrinhoPresenter.signalRRetornou = true
                    this@CarrinhoPresenter.signalRResponse = integracao
                    this@CarrinhoPresenter.checkSignalR = true
                    // Stopping after the first message means later integracao messages are not
                    // received.
                    hubConnection.stop()
                }, SignalRIntegracao::class.java)
                hubConnection.start()
            }
        }
    }

    /**
     * Shows the available schedule for the establishment and mode. A failed reply and a network
     * error both end progress and show the same toast.
     */
    override fun loadAgendamento(estabelecimentoId: Int, modalidadeRetiradaId: Int) {
        apiClient.obterAgendamentos(estabelecimentoId, modalidadeRetiradaId, {
            agendamento : Agendamento ->
                if(agendamento.sucesso) {
                    view?.showAgendamento(agendamento)
                }
            else {
                    view?.finishProgress()
                view?.showToast("Erro ao obter a dados para o agendamento")
                }
        },{
            view?.finishProgress()
            view?.showToast("Erro ao obter a dados para o agendamento")
        })
    }

    /**
     * Shows the loyalty balance through showSaldo, the call loadCarteira also uses, so the later
     * reply decides what is shown. Failures are ignored.
     */
    private fun loadCarteiraFidelidade(){
        apiClient.obterCarteira({response ->
            if (response.sucesso) {
                if (response.carteira != null) {
                    fidelidadeSaldo = response.carteira?.fidelidadeSaldo
                    view?.showSaldo(fidelidadeSaldo)
                }
            }

        }, {

        })
    }

    /**
     * Copies the server's boost stages, interval stages, first-purchase boost and user points onto
     * estabelecimento, then reprices so the points shown include them. Without an establishment
     * nothing is stored, but calcularTotal still runs. Failures leave the old values.
     */
    override fun loadBoosts(){
        loadCarteiraFidelidade()
        apiClient.obterBoosts({ response ->
            if (response.sucesso) {
                if (estabelecimento != null) {
                    estabelecimento?.fidelidadeBoostPontos = response.boostPontos?.estagios
                }
                if (estabelecimento != null) {
                    estabelecimento?.fidelidadeBoostIntervaloPontos = response.bostIntervaloPontos?.estagios
                }
                if (estabelecimento != null) {
                    estabelecimento?.boostPrimeiraCompra = response.boostPrimeiraCompra
                }
                if (estabelecimento != null) {
                    estabelecimento?.pontosUsuario = response.pontos
                }
                calcularTotal()
            }
        }, {

        })
    }

    /**
     * Stores and shows the policies only when the list is non-empty; otherwise getListaPoliticas
     * keeps returning the earlier list.
     */
    override fun loadPoliticas(){
        apiClient.obterPoliticas({ response ->
            if (response.sucesso && response.politicas!= null){
                if(response.politicas!!.size > 0){
                    listaPoliticas = response.politicas
                    view?.showPoliticas(response.politicas)
                }
            }
        },{

        })
    }

    /**
     * Posts the acceptance. Success only prints to standard output, and failure is ignored.
     */
    override fun aceitarPoliticas(aceitar:Boolean, tipo : Int){
        apiClient.aceitarPolitica(aceitar, tipo,{
            System.out.print("sucesso")
        }, {

        })
    }

    override fun getListaPoliticas(): List<Politica>? {
        return listaPoliticas
    }

    /**
     * Always returns 0.0, whatever is in the cart.
     */
    override fun calcularCashBackPorProduto() : Double {
            return  0.0
    }
}
