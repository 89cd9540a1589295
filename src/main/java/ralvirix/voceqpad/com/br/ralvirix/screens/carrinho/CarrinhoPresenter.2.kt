package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context

import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesUsuarioItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * Presenter for the cart screen. REQUEST_LISTA_CARTAO is only passed on to goAccountKit as its
 * request code.
 */
class CarrinhoPresenter(internal val apiClient: ApiClient, private val REQUEST_LISTA_CARTAO: Int) : CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {
    private var context: Context? = null
    private var apiError: ApiError? = null
    private var view: CarrinhoContract.UserView? = null
    /**
     * Reading this before setModalidadeRetirada runs throws UninitializedPropertyAccessException.
     */
    private lateinit var  modalidadesRetiradaItem : ModalidadesRetiradaItem
    internal var estabelecimento: Estabelecimento? = null
    private var cupom: CupomItem? = null
    private var entrega: EntregaViewModel? = null
    private var cartoes : ArrayList<ListItem>? = null
    private var cartoesResponde : ObterCartoesResponse? = null
    private var carteiraUser : CartoesItem? = null
    private var desconto: Desconto? = null
    private var agendamentoSelecionado: AgendamentoRequest? = null
    private var valorPedido = 0.00
    private var valorTotal = 0.00
    private var valorCashback = 0.00
    private var valorTaxas = 0.00
    private var valorCupom = 0.0
    private var user : CadastroUsuarioRequest? = null
    private var userCadastro: CadastroUsuarioResponse? = null
    private var useCPF : Boolean = false
    private var layoutPix : LayoutPix? = null
    override fun loadSugestoesCarrinho() {

        var enderecoSelecionado = SharedLocalBD.getEnderecoSelecionado(context)

        // A missing saved address does not block the request. Text fields fall back to empty
        // strings and coordinates to 0.0.
        val cep = enderecoSelecionado?.cep ?: ""
        val numero = enderecoSelecionado?.numero ?: ""
        val latitude = enderecoSelecionado?.latitude ?: 0.0
        val longitude = enderecoSelecionado?.longitude ?:0.0
        // With every field empty this yields ", - , - , ".
        val enderecoStr = String.format("%s, %s - %s, %s - %s, %s",
            enderecoSelecionado?.rua ?: "" ,
            numero,
            enderecoSelecionado?.bairro ?: "",
            enderecoSelecionado?.cidade ?: "",
            enderecoSelecionado?.estado ?: "",
            cep)
        // The address id, or 0 without an address, is sent as the client id.
        val clienteId = enderecoSelecionado?.enderecoId ?: 0
        val estab = estabelecimento?.id ?: 0

        // A null response, sucesso false, an empty product list and the error callback all end in
        // hideSugestoes.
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

    override fun loadCartoes(modalidadeRetirada: Int) {
        getView()?.showProgresCartoes(true)
        // Only LOCAL, ENTREGA and VIAGEM set this flag. Every other modality sends false.
        var isEmporioDelivery = modalidadeRetirada == ModalidadeRetirada.LOCAL.value || modalidadeRetirada == ModalidadeRetirada.ENTREGA.value || modalidadeRetirada == ModalidadeRetirada.VIAGEM.value
        val isDelivery =  SharedLocalBD.isDelivery(context)
        // setEstabelecimento must run first, or this throws NullPointerException.
        var estabId = estabelecimento?.id!!

        apiClient.obterCartoes(estabId, isDelivery, isEmporioDelivery, { response ->
            cartoes = ArrayList<ListItem>()
            if (response != null && response.sucesso) {
                if (response.cartoesUsuario!!.isNotEmpty()){

                    // Stored only when the user has cards, so otherwise the previous response is
                    // kept.
                    cartoesResponde = response
                    if(response.carteiras != null && response.carteiras!!.isNotEmpty()){
                        // Only the first card of the first wallet is kept.
                        var carteira : CartoesUsuarioItem = response.carteiras!!.first()!!
                        if ( carteira.cartoes != null){
                            carteiraUser = carteira.cartoes!!.first()
                        }
                    }
                    // This builds one flat list: a header per tipo, then its cards. Two types with
                    // two cards each give six rows.
                    for ( item in response.cartoesUsuario!!){

                        cartoes?.add(CartaoHeader(item.tipo))

                        for ( item in item.cartoes!!){
                            var cartao = CartaoViewModel(item)
                            cartoes?.add(ItemCartao(cartao))
                        }
                    }
                }
            }
            getView()?.showCartoes(cartoes!!, response!!.cartaoSelecionado)
            getView()?.showProgresCartoes(false)
        }, {
            getView()?.showProgresCartoes(false)

        })
    }

    override fun loadEntregaUsuario() {
        getView()?.initProgress()

        val estabId = estabelecimento?.id!!

        apiClient.obterEntrega(estabId, { response ->
            if (response != null && response.sucesso) {
                entrega = EntregaViewModel(response.orientacao, response.exemplo, response.atencao, response.campos)

            }

            // On an unsuccessful response, entrega keeps its previous value, possibly null. Then
            // validarEntrega changes nothing and null is shown.
            validarEntrega()

            getView()?.finishProgress()
            getView()?.showEnderecoEntrega(entrega)
        }, {
            getView()?.finishProgress()
            // These are the same defaults validarEntrega uses, built without campos.
            getView()?.showEnderecoEntrega(EntregaViewModel(context?.getString(R.string.descricao_entrega), context?.getString(R.string.texto_exemplo), context?.getString(R.string.texto_entrega)))
       })

    }

    /**
     * Only null texts are replaced. Empty strings from the server are kept.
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

    override fun setModalidadeRetirada(modalidade: ModalidadesRetiradaItem) {
        this.modalidadesRetiradaItem = modalidade
        // The total is recomputed every time the modality changes.
        calcularTotal()
    }

    override fun setEstabelecimento(estabelecimento: Estabelecimento) {
        this.estabelecimento = estabelecimento

    }

    override fun setCpfNota(cpf: Boolean) {
        this.useCPF = cpf
    }

    override fun setAgendamentoSelecionado(data: Date, horarioId: Int) {

            this.agendamentoSelecionado = AgendamentoRequest(horarioId, data)

    }

    override fun clickEditarCartao() {
        // This is re-read from storage on each click, so it reflects the latest stored
        // registration.
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)

         if (user != null){

                 // Only statusCadastro 2 goes through goAccountKit. Any other status, or no
                 // record, opens the card list.
                 if (userCadastro != null && userCadastro!!.statusCadastro == 2){
                     getView()?.goAccountKit(REQUEST_LISTA_CARTAO)
                 }else{
                     getView()?.goToListaCartoes()
                 }

         } else {
            // Without a user, login is opened with only the fourth flag set.
            getView()?.goLogin(false,false,false, true,false)
         }
    }


}
