package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder

import io.reactivex.Single

import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRIntegracao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.SignalRResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CarrinhoPresenter: CarrinhoContract.UserActionsListener<CarrinhoContract.UserView>{

    private var view: CarrinhoContract.UserView? = null
    private var context: Context? = null
    lateinit var  apiClient : ApiClient
    private lateinit var BASE_URL : String
    private lateinit var INTEGRACAO : String
    private lateinit var CONTENT_TYPE : String
    var fidelidadeSaldo : Double? = 0.0
    private var produtosItem : ArrayList<ProdutosItemRequest>? = null
    private var signalRIntegrou : Boolean = false
    private var signalRResponse : SignalRIntegracao? = null
    private var signalRRetornou : Boolean = false
    private var userCadastro : CadastroUsuarioResponse? = null
    var cashBackSaldo : Double ? = 0.0
    internal var estabelecimento: Estabelecimento? = null
    /**
     * This is assigned only inside a successful signalRIntegracao reply. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hubConnection : HubConnection
    private var isKilo: Boolean = false
    var utilizarCashBack : Boolean = false
    var pontoUsado : Int = 0
    var pontosUsuario : Int? = 0
    var pontuacaoFidelidadeOpcao : ArrayList<Int>? = null
    var checkSignalR : Boolean = false
    private var listaPoliticas : List<Politica>? = null
    private var mostrandoAgendamento = false

    override fun attachView(view: CarrinhoContract.UserView) {
        this.view = view
        // The lateinit fields such as apiClient must not be read before this injection has run.
        this.view?.setupActivityComponent()?.inject(this)
    }

    override fun attachContext(context: Context){
        this.context = context
    }

    override fun analisarPedido(cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int,
                                cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeira: String, bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double,
                                fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?, agendamento: AgendamentoRequest?, pedidoRepetido: Boolean) {
        // estabelecimento must be set before this is called, because the !! throws when it is
        // null.
        view?.analyticsComprar(produtosItem, estabelecimento!!, modalidadeRetirada, tipoPagamento ,bandeira)
        // The kilo modality hands the order to the view's kilo loading flow instead of buying
        // directly. The agendamento and pedidoRepetido values are not passed on that path.
        if(modalidadeRetirada == ModalidadeRetirada.KILO.value){
            view?.showLoadingKilo(cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
                modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                pagamentoNaEntrega, troco, fidelidadeModeloPontosId, modalidadeRetiradaValorSemSubsidio, cardapioAdHoc, subtotal)
        }
        else{
            // Outside the kilo flow, isKilo is always false and codigoComanda is always empty.
            comprar(cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
                modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                pagamentoNaEntrega, troco, false, ""  , fidelidadeModeloPontosId, modalidadeRetiradaValorSemSubsidio, cardapioAdHoc, subtotal, agendamento, pedidoRepetido)
        }
    }

    override fun fecharTelaAgendamento(){
        mostrandoAgendamento = false
    }

    override fun comprar(cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>,
                         cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int,
                         cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
                         pagamentoNaEntrega: Boolean, troco: Double, isKilo: Boolean, codigoComanda: String, fidelidadeModeloPontosId:Int?,
                         modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double? , agendamento: AgendamentoRequest?, pedidoRepetido: Boolean ) {
        // The purchase progress indicator is started only when isKilo is false.
        if(!isKilo) view?.initProgressCompra()

        // Every purchase first fetches the public IP address. The order continues from that
        // response's handler, not from here.
        getIpAddress(cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
            modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
            pagamentoNaEntrega, troco, isKilo, codigoComanda, fidelidadeModeloPontosId, modalidadeRetiradaValorSemSubsidio, cardapioAdHoc, subtotal, agendamento, pedidoRepetido)

    }

    override fun verificarIdUsuarioOneSignal(){
        val idOneSignalUsuario = SharedLocalBD.getIdOneSignalUsuario(context)
        // An empty id means there is nothing to register. Both outcomes of the call are ignored.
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
        // The request is asynchronous, so the handler receives every order field and this
        // presenter to carry the purchase on once the IP reply arrives.
        url.httpGet().response(getIpAddressHandler(ipAddress,this,subtotal, tipoPagamento, cvv, cpf, produtosItem, cartaoId, estabelecimentoId, modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, modalidadeRetiradaValorSemSubsidio, bandeiraId, bandeiraAlpeId, pagamentoNaEntrega, troco, codigoComanda, fidelidadeModeloPontosId, cardapioAdHoc, agendamento, pedidoRepetido, isKilo))
    }

    override fun signalRIntegracao(){
        val baseUrl = "${BASE_URL}${INTEGRACAO}"
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        // If no user is stored, usuarioId.toString() on null sends the literal text "null" as the
        // principal id.
        baseUrl.httpPost().header(Pair("Content-Type", CONTENT_TYPE), Pair("Accept", CONTENT_TYPE), Pair("x-ms-client-principal-id", userCadastro?.usuarioId.toString())).responseObject(SignalRResponse.Deserializer()) { _, response, result ->
            if(response.httpStatusCode == 200){
                // Obtem URL e Access token
                val url = result.get().url!!
                // Only a 200 reply gets this far, and any other status is silently dropped. A 200
                // without url or accessToken throws at these !!.
                val accessToken = result.get().accessToken!!
                // Cria o Hub Connection
                hubConnection = HubConnectionBuilder.create(url).withAccessTokenProvider(Single.defer { Single.just(accessToken) }).build()
                // Conecta com o HubConnection
                hubConnection.on("integracao", { integracao: SignalRIntegracao? ->
                    this@CarrinhoPresenter.signalRIntegrou = true
                    this@CarrinhoPresenter.signalRRetornou = true
                    this@CarrinhoPresenter.signalRResponse = integracao
                    // These flags only ever become true here. Nothing in this class resets them
                    // between calls.
                    this@CarrinhoPresenter.checkSignalR = true
                    // The connection stops after the first integracao message, so each call
                    // receives a single result.
                    hubConnection.stop()
                }, SignalRIntegracao::class.java)
                // The handler is registered before start so that an early message is not missed.
                hubConnection.start()
            }
        }
    }

    override fun loadAgendamento(estabelecimentoId: Int, modalidadeRetiradaId: Int) {
        apiClient.obterAgendamentos(estabelecimentoId, modalidadeRetiradaId, {
            agendamento : Agendamento ->
                if(agendamento.sucesso) {
                    view?.showAgendamento(agendamento)
                }
            else {
                    // Progress is finished only on failure. On success the agendamento screen is
                    // shown and progress is left to the view.
                    view?.finishProgress()
                view?.showToast("Erro ao obter a dados para o agendamento")
                }
        },{
            view?.finishProgress()
            view?.showToast("Erro ao obter a dados para o agendamento")
        })
    }

    private fun loadCarteira(){
        apiClient.obterCarteira({response ->
            if (response.sucesso) {
                // A reply without a carteira keeps the previous fidelidadeSaldo and shows nothing.
                if (response.carteira != null) {
                    fidelidadeSaldo = response.carteira?.fidelidadeSaldo
                    view?.showSaldo(fidelidadeSaldo)
                }
            }

        }, {

        })
    }

    override fun loadBoosts(){
        loadCarteira()
        apiClient.obterBoosts({ response ->
            if (response.sucesso) {
                // If estabelecimento is not set, the boost data is discarded, but calcularTotal
                // still runs.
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
                // The total is recomputed only after all boost fields have been copied in.
                calcularTotal()
            }
        }, {

        })
    }

    override fun loadPoliticas(){
        apiClient.obterPoliticas({ response ->
            if (response.sucesso && response.politicas!= null){
                // An empty list leaves any earlier listaPoliticas unchanged and shows nothing.
                if(response.politicas!!.size > 0){
                    listaPoliticas = response.politicas
                    view?.showPoliticas(response.politicas)
                }
            }
        },{

        })
    }

    override fun aceitarPoliticas(aceitar:Boolean, tipo : Int){
        apiClient.aceitarPolitica(aceitar, tipo,{
            System.out.print("sucesso")
        }, {

        })
    }

    /**
     * This stays null until a reply with at least one politica has arrived.
     */
    override fun getListaPoliticas(): List<Politica>? {
        return listaPoliticas
    }

    override fun calcularCashBackPorProduto() : Double {
            return  0.0
    }

}
