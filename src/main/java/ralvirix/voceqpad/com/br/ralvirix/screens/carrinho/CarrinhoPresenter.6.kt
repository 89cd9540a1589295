package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest

class CarrinhoPresenter : CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {

    private var view: CarrinhoContract.UserView? = null
    var adhoc: Boolean? = null
    var subtotalKilo: Double? = null
    private var produtosItem: ArrayList<ProdutosItemRequest>? = null
    private var modalidadesRetiradaItem: ModalidadesRetiradaItem? = null
    private var agendamentoSelecionado: AgendamentoRequest? = null
    private var enderecoId = -1
    private var cupomId = 0
    var cartaoSelecionado: CartoesItem? = null
    private var pagamentoNaEntrega = false
    private var useCPF = false
    private var troco = 0.0
    var estabelecimento: Estabelecimento? = null
    private var fidelidadeModelo = 0

    // Sends the order for analysis; depending on the payment method and the selected card,
    // the CVV dialog is shown first and the entered CVV is passed along.
    override fun goToAnalisarPedido() {
        var pedidoRepetido = false
        // produtosItem must be set before this call. If any single product is flagged as a repeat,
        // the whole order is sent as repeated, so the loop stops at the first match.
        for (produto in produtosItem!!) {
            if(produto.pedidoRepetido == true){
                pedidoRepetido = true
                break
            }
        }
        // Payment on delivery never opens the CVV dialog and sends an empty CVV. It still needs a
        // selected card with cartaoId, bandeiraId and bandeira set, and a modality with valor set.
        if (pagamentoNaEntrega) {

            // A missing bandeiraAlpeId is sent as 0.
            var bandeiraId = 0
            if(cartaoSelecionado?.bandeiraAlpeId != null){
                bandeiraId = cartaoSelecionado?.bandeiraAlpeId!!
            }

            analisarPedido("", useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado?.tipoCartao ?: 0, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!,bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo,modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
        } else {
            // A positive bandeiraAlpeId asks for the CVV before pedirCvv or the card type are
            // checked. Here bandeiraAlpeId itself is sent, not the 0 fallback.
            if(cartaoSelecionado?.bandeiraAlpeId != null && ( cartaoSelecionado?.bandeiraAlpeId ?: 0) > 0){
                getView()?.showdialogCvv {
                    analisarPedido(it, useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado?.tipoCartao ?: 0, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!, cartaoSelecionado?.bandeiraAlpeId!!, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                }
            }else {

                var bandeiraId = 0
                if(cartaoSelecionado?.bandeiraAlpeId != null){
                    bandeiraId = cartaoSelecionado?.bandeiraAlpeId!!
                }

                // pedirCvv forces the dialog for any card type. The order is sent only from the
                // dialog callback.
                if (cartaoSelecionado?.pedirCvv == true) {
                    getView()?.showdialogCvv {
                        analisarPedido(it, useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado!!.tipoCartao!!, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!,bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                    }
                }else {
                    val tipoCartao: Int? = cartaoSelecionado?.tipoCartao

                    // Each flag ORs in the previous one, so isSodexo ends up true for TICKET,
                    // ALELO, VR or SODEXO alike.
                    val isTicket: Boolean = tipoCartao != null && tipoCartao == TipoPagamentoEnum.TICKET.value

                    val isAlelo: Boolean = isTicket || (tipoCartao != null && tipoCartao == TipoPagamentoEnum.ALELO.value)

                    val isVr: Boolean = isAlelo || (tipoCartao != null && tipoCartao == TipoPagamentoEnum.VR.value)

                    val isSodexo: Boolean = isVr || (tipoCartao != null && tipoCartao == TipoPagamentoEnum.SODEXO.value)

                    if (isSodexo) {
                        getView()?.showdialogCvv {
                            analisarPedido(it, useCPF, produtosItem!!, cartaoSelecionado!!.cartaoId!!, estabelecimento?.id ?: 0, cartaoSelecionado!!.tipoCartao!!, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado!!.bandeiraId!!, cartaoSelecionado!!.bandeira!!,bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                        }
                    } else {
                        // This is the only path that tolerates a missing card. cartaoId and
                        // bandeiraId fall back to 0 and bandeira to an empty string.
                        analisarPedido("", useCPF, produtosItem!!, cartaoSelecionado?.cartaoId ?: 0, estabelecimento?.id ?: 0, cartaoSelecionado?.tipoCartao ?: 0, modalidadesRetiradaItem?.modalidadeRetirada ?: 0, enderecoId, cupomId, modalidadesRetiradaItem?.valor!!, cartaoSelecionado?.bandeiraId ?: 0, cartaoSelecionado?.bandeira ?: "",bandeiraId, pagamentoNaEntrega, troco, fidelidadeModelo, modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0, adhoc, subtotalKilo, agendamentoSelecionado, pedidoRepetido)
                    }
                }
            }
        }
    }
}
