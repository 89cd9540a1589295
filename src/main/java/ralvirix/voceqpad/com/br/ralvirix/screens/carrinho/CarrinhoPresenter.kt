package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import com.android.volley.Response
import com.microsoft.signalr.HubConnection
import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.data.model.Carteira
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostIntervaloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRIntegracao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterExtratoCarteiraResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUltimoCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * Presenter for the cart screen. It holds cart totals, payment choice, coupon and wallet state,
 * and pushes results to the view, which may be null at any time.
 */
class CarrinhoPresenter(context: Context?, view: CarrinhoContract.UserView?, apiClient: ApiClient) :
    CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {

    var context: Context? = context
    private var view: CarrinhoContract.UserView? = view
    private var produtosCarrinho: ArrayList<PedidoItemViewModel>?  = null
    private var produtosItem: ArrayList<ProdutosItemRequest?>?  = null

    private var totalCarrinho = 0.0
    private var subTotalCarrinho = 0.0
    private var taxaCarrinho = 0.0
    private var taxaTotalCarrinho = 0.0
    private var agendamentoSelecionado: AgendamentoRequest?  = null
    private var user: CadastroUsuarioRequest?  = null
    private var userCadastro: CadastroUsuarioResponse?  = null
    private var carteira: CartoesItem?  = null
    private var carteiraUser: CartoesItem?  = null
    private var modalidadesRetiradaItem: ModalidadesRetiradaItem?  = null
    var estabelecimento: Estabelecimento?  = null
    private var cartaoSelecionado: CartoesItem?  = null
    private var dataPagamentoKilo: Date?  = null
    private var pagamentoNaEntrega = false
    private var troco = 0.0
    private var tipoSelecaoCarteira = 0
    var adhoc: Boolean?  = null
    private var useCPF = true
    private var valor_total = 0.0
    private var valor_total_sem_descontos = 0.0
    private var usoCarteira = 0.0
    private var enderecoId = 0
    /**
     * Request codes are kept distinct so each returning result can be matched to the flow that
     * started it.
     */
    private val REQUEST_ACCOUNT_ENTREGA = 352
    private val REQUEST_ACCOUNT_CARTOES = 351
    private val REQUEST_ACCOUNT_COMPRAR = 353
    private val REQUEST_LISTA_CARTAO = 354
    private val REQUEST_ADD_CUPOM = 355
    private var responseOrder: PedidoResponse?  = null
    private var requestKilo: AdicionarPedidoRequest?  = null
    internal var sessionId: String?  = null
    private var boostNivel: EstagioBoostPontos?  = null
    private var boostNivelIntervalo: EstagioBoostIntervaloPontos?  = null
    private var nivelBoost = 0
    private var responseKilo: PedidoResponse?  = null
    private var fidelidadeModelo = 0
    private var firstTime = true
    var carteiraUsuario: Carteira?  = null
    private var cartoes: ArrayList<ListItem?>?  = null
    private var cartoesResponde: ObterCartoesResponse?  = null
    private var orderCommandId = 0
    private val BASE_URL = "https://functions.example/api/"
    private val INTEGRACAO = "negotiate/integracao"
    private val CONTENT_TYPE = "application/json"
    lateinit var hubConnection: HubConnection
    private var signalRResponse: SignalRIntegracao?  = null
    private var checkSignalR = true
    private var checkIntegrationSignalR = true
    private var signalRRetornou = false
    private var signalRIntegrou = false
    private var timeOut = false
    private var entrega: EntregaViewModel?  = null
    private var subtotalKilo: Double?  = null
    private var kiloIntegrado = false
    private var produtoPremio = false
    private var listaPoliticas: List<Politica?> = ArrayList()
    private val apiClient: ApiClient = apiClient
    private var cupomSelecionado: Cupons?  = null
    private var cupomId = 0
    private var cupomPendente: String? = ""

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getView(): CarrinhoContract.UserView? {
        return view
    }

    override fun setView(view: CarrinhoContract.UserView?) {
        this.view = view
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

    override fun loadProdutosCarrinho() {
        produtosCarrinho = SharedLocalBD.retornarPedidos(context)
        // A null cart from local storage leaves the view untouched and the totals unrecalculated.
        if (produtosCarrinho != null) {
            if (view != null) {
                view!!.showProdutosCarrinho(produtosCarrinho!!)
            }
            // The total must be recalculated before the check below, which reads valor_total.
            calcularTotal()
            if (pagamentoNaEntrega) {
                // The cash-on-delivery change amount must cover the new total. With troco 50.0 and
                // a total that grows to 62.5, the payment choice is cleared and the user must pick
                // again.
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
        // The coupon is stored before recalculating so that the new total includes it.
        cupomSelecionado = cupom
        calcularTotal()
    }

    override fun getCheckSignalR(): Boolean {
        return checkSignalR
    }

    override fun getRequestKilo(): AdicionarPedidoRequest {
        // This throws if called before requestKilo has been set.
        return requestKilo!!
    }

    override fun getResponseKilo(): PedidoResponse {
        // This throws if called before responseKilo has been set.
        return responseKilo!!
    }

    override fun loadDadosUsuario(modalidadeRetirada: Int) {
        user = AutenticacaoHelper.obterUsuario(context)
        if (user != null) {
            // The wallet loads asynchronously, so the balance reaches the view only in the
            // callback.
            loadCarteira()
            var configCPF = false
            // A missing cpfNota setting counts as false.
            if (estabelecimento?.cpfNota != null) {
                configCPF = estabelecimento?.cpfNota!!
            }
            var isCpf: String? = ""
            if (!user?.cpf.isNullOrEmpty()) {
                // Only a CPF of at least 11 characters is masked, keeping the last five digits.
                // For example, "12345678901" becomes "***.***.789-01". A shorter CPF turns the
                // option off and sends an empty string. A null or empty CPF keeps the
                // establishment setting.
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

            // A coupon left pending before login is registered once a user is present.
            if (!cupomPendente.isNullOrEmpty())
                registerCupom(cupomPendente!!)
        } else {
            if (view != null) {
                view!!.showCpf(false)
            }
        }
    }

    private fun loadCarteira() {
        apiClient.loadExtrato(Response.Listener { response: ObterExtratoCarteiraResponse? ->
            if (response != null) {
                if (response.sucesso) {
                    // Only the first wallet is kept. A null list leaves carteiraUsuario null.
                    carteiraUsuario = response.carteiras?.first()
                    if (view != null) {
                        // A missing balance is shown as 0.0.
                        view!!.showSaldo(carteiraUsuario?.saldo ?: 0.0)
                    }
                }
            }
        }, Response.ErrorListener(::loadCarteiraError))
    }

    override fun loadCupom() {
        user = AutenticacaoHelper.obterUsuario(context)
        if (user != null) {

            // estabelecimento must be set before this call, or the non-null assertion throws.
            apiClient.obterUltimoCupom(
                estabelecimento?.id!!,
                Response.Listener { response: ObterUltimoCupomResponse? ->
                    if (response != null) {
                        // The last coupon is shown and also applied, so it changes the cart total.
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
                // With no user logged in, the login screen opens instead of delivery.
                view!!.goLogin(false, false, true, false, false)
            }
        }
    }
}
