package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostIntervaloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCupomRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CarrinhoPresenter: CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {

    public var user: CadastroUsuarioRequest? = null
    private val REQUEST_LISTA_CARTAO = 101
    public var userCadastro: CadastroUsuarioResponse? = null
    public var estabelecimento : Estabelecimento? = null
    public var pagamentoNaEntrega = false
    private var produtosCarrinho: ArrayList<PedidoItemViewModel>? = null
    private lateinit var context: Context
    private lateinit var apiClient: ApiClient

    private var carteira : CartoesItem? = null
    public var cartaoSelecionado: CartoesItem? = null
    public var usoCarteira : Double = 0.0
    private var nivelBoost: Int = 0
    private var boostNivel : EstagioBoostPontos? = null
    private var boostNivelIntervalo : EstagioBoostIntervaloPontos? = null

    private var tipoSelecaoCarteira = 0
    private var troco = 0.0

    private var view: CarrinhoContract.UserView? = null

    private var cupomPendente: String? = null

    override fun adicionarCupom() {
        // The stored registration is read again on each call, so the status check uses the latest
        // saved data.
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        if(user != null){
            // When statusCadastro is 2, goAccountKit is shown instead of the coupon list.
            if(userCadastro != null && userCadastro!!.statusCadastro == 2){
                getView()?.goAccountKit(REQUEST_LISTA_CARTAO)
            }else{
                getView()?.goToListaCupons()
            }
        }else{
            getView()?.goLogin(isBackToNavigationHome = true)
        }
    }

    private fun cadastrarCupom(cupom: String) {
        val cadastrarCupomRequest = CadastrarCupomRequest(cupom)
        getView()?.initProgress()
        apiClient.cadastrarCupom(cadastrarCupomRequest,
                { response ->
                    if (response.sucesso) {
                        getView()?.logCadastroCupom(response.cupomId.toString())
                        // On success the progress stays open until obterCupom finishes.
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

    override fun registerCupom(cupomName: String) {
        // The pending coupon is cleared first, so it only holds this name when the user is sent to
        // login or goAccountKit.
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
                    // A server message is also shown on success, after the success snackbar.
                    if (!response.mensagem.isNullOrEmpty())
                        getView()?.showSenakBarTop(response.mensagem!!,false)
                },
                {
                    getView()?.finishProgress()
                })
    }

    override fun removeItemCarrinho(item: PedidoItemViewModel) {
        SharedLocalBD.removerPedidoItem(context, item)
    }

    override fun clickCartao(item: CartoesItem, valorTroco: Double, carteira: CartoesItem, tipo: Int, usoCarteira: Double) {
        this.usoCarteira = usoCarteira
        this.cartaoSelecionado = item
        this.troco = valorTroco
        this.carteira = carteira
        tipoSelecaoCarteira = tipo
        // pagamentoNaEntrega is only ever set to true here and is not reset for other types.
        if(tipo == TipoSelecaoCarteira.Entrega.value)
            pagamentoNaEntrega = true
        calcularTotal()
    }

    /**
     * A null precoEmbalagem counts as 0, and a null cart returns 0. For example, 2 × 1.50 + 3 ×
     * null = 3.0.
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

    private fun calcularNivelBoost(pontos: Double){
        var nivel = 0.0
        val valorPontos = if(estabelecimento!!.pontosUsuario == null) 0.0 else estabelecimento!!.pontosUsuario

        // With any points and at least one tier, the first tier is the default even when its nivel
        // is above the user's points, so nivelBoost is never 0 here. With zero or null points,
        // nivelBoost and boostNivel keep their previous values.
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
        // Without a chosen tier, the id is 0 and intervals are matched against 0.
        val idFidelidadeBoost = boostNivel?.fidelidadeConfiguracaoBoostId ?:  0

        // The first interval with a matching config id is used. If none matches,
        // boostNivelIntervalo keeps its previous value.
        if(estabelecimento?.fidelidadeBoostIntervaloPontos?.filter { it.fidelidadeConfiguracaoBoostId != null && it.fidelidadeConfiguracaoBoostId == idFidelidadeBoost }?.count() ?: 0 > 0)
            boostNivelIntervalo = estabelecimento?.fidelidadeBoostIntervaloPontos?.filter { it.fidelidadeConfiguracaoBoostId != null &&  it.fidelidadeConfiguracaoBoostId == idFidelidadeBoost }?.first()
    }

}
