package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.RegraDisclaimerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CarrinhoPresenter : CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {

    private lateinit var context: Context
    private var view: CarrinhoContract.UserView? = null
    internal var estabelecimento: Estabelecimento? = null
    private var user: CadastroUsuarioRequest? = null
    private var userCadastro: CadastroUsuarioResponse? = null
    private var modalidadesRetiradaItem: ModalidadesRetiradaItem? = null
    private var enderecoId: Int = 0
    internal var valor_total: Double = 0.0
    internal var cartaoSelecionado: CartoesItem? = null
    internal var usoCarteira: Double = 0.0
    private var produtoPremio: Boolean = false
    private var produtosCarrinho: ArrayList<PedidoItemViewModel>? = null
    private var produtosItem: ArrayList<ProdutosItemRequest>? = null
    private var fidelidadeModelo: Int = 0
    private var cupomSelecionado: Cupons? = null
    private var taxaCarrinho: Double = 0.00
    private var subTotalCarrinho: Double = 0.00
    private var totalCarrinho: Double = 0.00

    private var cupomId: Int = 0;

    private val REQUEST_ACCOUNT_COMPRAR = 1

    override fun getValorCarrinho(): Double {
        return totalCarrinho
    }

    override fun getValorTaxaCarrinho(): Double {
        return taxaCarrinho
    }

    override fun getSubTotalCarrinho(): Double {
        return subTotalCarrinho
    }
    override fun itemPedidoEditado(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        // A null or -1 index means the edited item has no position in the cart, so nothing is
        // replaced or stored.
        if (index == null || index == -1)
            return

        produtosCarrinho?.set(index, pedidoItemViewModel)

        // The stored order is cleared and rewritten from the in-memory list, so storage keeps the
        // same items in the same order. The reload afterwards updates the totals and the view.
        SharedLocalBD.excluirPedido(getContext())

        produtosCarrinho?.let { list ->
            for (item in list) {
                SharedLocalBD.adicionarPedidoItem(getContext(), item)
            }
        }
        loadProdutosCarrinho()
    }

    override fun addPedidoSugestao(pedido: PedidoItemViewModel) {
        // A suggestion merges into an existing line only when both the product and the
        // acompanhamentoTexto match. For example, 2 of the same plain item on top of 1 gives one
        // line of 3. Any other suggestion is added as a new line.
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

    override fun realizarCompra() {
        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        // With no user set, statusCadastro 2 goes to account verification with
        // REQUEST_ACCOUNT_COMPRAR. Anything else goes to login marked as coming from a purchase.
        if(user == null) {
            // Não está logado nem autenticado
            if(userCadastro != null && userCadastro!!.statusCadastro == 2){
                        getView()?.goAccountKit(REQUEST_ACCOUNT_COMPRAR)
                    }
                    else{
                        getView()?.goLogin(check_comprar = true);
                    }
        } else {
            // An exact zero total sends no card. The payment type becomes FIDELIDADE for a prize
            // product and PROMOCIONALCUPOM otherwise.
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
                // A missing card is only an error when the wallet amount is below the total. When
                // the wallet covers it, the order goes on with no card.
                if (cartaoSelecionado == null && usoCarteira < valor_total) {
                    getView()?.showErroSelecionarFormaPagamento()
                    return
                }
            }

            // The request list is rebuilt on every attempt, so retrying a purchase never
            // duplicates products.
            produtosItem = arrayListOf<ProdutosItemRequest>()
            produtosCarrinho?.forEach { produto ->
                var acompanhamentos = arrayListOf<AcompanhamentoRequest>()
                produto.acompanhamentos?.forEach { acompanhamentosViewModel ->
                    acompanhamentos.add (
                            AcompanhamentoRequest(
                                acompanhamentosViewModel.codigo.toString(),
                                acompanhamentosViewModel.nomeAcompanhamento,
                                acompanhamentosViewModel.preco.toDouble(),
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
                        produto.quantidade.toString().toInt(),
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

            // Only the first loyalty points model of the establishment is sent. With none, 0 is
            // sent.
            fidelidadeModelo =
                if (estabelecimento?.fidelidadeModelosPontos?.isNullOrEmpty() == false)
                    estabelecimento?.fidelidadeModelosPontos!![0].fidelidadeModeloPontosId
                else 0

            // These are reset before each attempt, so a coupon or address from an earlier attempt
            // can't carry over. A value of 0 means none.
            cupomId = 0
            enderecoId = 0

            cupomSelecionado?.let {
                // A selected coupon must carry a cupomId. A null one throws here.
                cupomId = it.cupomId!!
            }

            val endereco = SharedLocalBD.getEnderecoSelecionado(context)
            endereco?.let {
                enderecoId = endereco.enderecoId!!
            }


            // With the RAIO rule, the notice modal only appears when raio is greater than
            // distancia. A missing value counts as 0, so a missing raio goes straight to analysis.
            // Any other rule always shows the modal.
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

}
