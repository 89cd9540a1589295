package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostIntervaloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModeloPontosFidelidadeEnum
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.TipoCalculoCustomizacaoEnum
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class CarrinhoPresenter : CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {

    var estabelecimento: Estabelecimento? = null
    var adhoc: Boolean? = null

    // PAGAMENTOS
    var cartaoSelecionado: CartoesItem? = null
    private var carteira: CartoesItem? = null
    private var carteiraUser: CartoesItem? = null
    var usoCarteira = 0.0
    private var cupomSelecionado: Cupons? = null

    private var view: CarrinhoContract.UserView? = null
    private var taxaTotalCarrinho = 0.0
    private var totalCarrinho = 0.0
    private var valor_total_sem_descontos = 0.0
    var valor_total = 0.0
    private var subTotalCarrinho = 0.0
    var subtotalKilo: Double? = null
    private var taxaCarrinho = 0.0
    private var modalidadesRetiradaItem: ModalidadesRetiradaItem? = null
    private var produtosCarrinho: ArrayList<PedidoItemViewModel>? = null
    private var produtoPremio = false
    private var boostNivel: EstagioBoostPontos? = null
    private var boostNivelIntervalo: EstagioBoostIntervaloPontos? = null
    private var nivelBoost = 0

    // Works out the cart totals, delivery and service fees, coupon and card discounts, loyalty
    // points and the first-purchase and level boosts, then sends the figures to the view.
    override fun calcularTotal() {

        this.totalCarrinho = 0.0
        this.taxaCarrinho = 0.0
        var quantidade: Int
        var precoEmbalagem: Double
        var precoTotal: Double
        var tipoCalculoCustomizacao: Int
        var pontosAux: Double

        pontosAux = 0.0
        produtoPremio = false
        var modelo = 0
        // Only the first loyalty model is used. A missing or empty list leaves modelo at 0.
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
                if (media > 0) {
                    // The MEDIA sum is divided by the summed quantities, not by the number of
                    // items. Prices 4.0 and 6.0 with quantity 1 each add 5.0 to the unit price.
                    media /= quantidadeItem.toDouble()
                    preco += media
                }
                // Of the MAIOR items only the dearest is added. Prices 3.0 and 5.0 add 5.0.
                if (maior > 0)
                    preco += maior
            }

            var qtd = quantidade.toDouble()
            // Fractional quantities are held in thousandths, so 250 means 0.25 of the unit price.
            if (produtos.quantidadeFracionada) {
                qtd /= 1000
            }
            precoTotal = qtd * preco
            this.totalCarrinho += precoTotal
            // Only the PRODUTO model builds points per item. It multiplies by the raw quantidade,
            // not the divided qtd. Every other model overwrites pontosAux after the loop.
            if (modelo == ModeloPontosFidelidadeEnum.PRODUTO.value && produtos.pontos != null && produtos.pontos!! > 0) {
                pontosAux += produtos.pontos!! * produtos.quantidade
            }

            if (produtos.fidelidadeProdutoPremioId != null && produtos.fidelidadeProdutoPremioId!! > 0) {
                produtoPremio = true
            } else if (produtos.fidelidadeBeneficioId ?: 0 > 0) {
                produtoPremio = true
            }
        }
        // A selected withdrawal mode must carry a valor; otherwise the !! throws.
        val taxaEntrega =
            if (modalidadesRetiradaItem != null) modalidadesRetiradaItem!!.valor!! else 0.0
        var subtotalEntrega = 0.0
        // For adhoc orders subtotalKilo drives the shown subtotal and the free-delivery threshold.
        // The totals still come from the product prices.
        subtotalEntrega =
            if (adhoc == true) this.subtotalKilo ?: 0.0 else this.totalCarrinho
        this.subTotalCarrinho = subtotalEntrega
        // This figure is the base the service-fee percentage is applied to in every branch below.
        this.valor_total_sem_descontos = this.totalCarrinho + taxaEntrega

        var taxaEntregaGratis = 0.0
        // This is the service fee: valor percent of valor_total_sem_descontos, plus minimo, then
        // capped at maximo. It applies only to withdrawal modes numbered above VIAGEM. With valor
        // 10 and a base of 50 it is 5.0; a minimo of 2 makes it 7.0; a maximo of 6 brings it back
        // to 6.0. The minimo is added on top, not used as a floor.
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
        // A coupon takes precedence over any card discount. tipoValor 1 is a fixed amount;
        // anything else is read as a percentage.
        if (this.cupomSelecionado != null) {
            var desconto = 0.0

            if ((taxaEntrega + taxaEntregaGratis) > 0) {

                // The fee part of the coupon applies only when its type is positive and the
                // combined fees exceed its minimum. Type 2 is a percentage of the fees; any other
                // type is a fixed amount. Either way it is capped by its maximum and by the fees
                // themselves. Example: 20 percent of fees of 10 gives 2; a maximum of 1.5 cuts it
                // to 1.5.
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
            if (this.cupomSelecionado != null && this.cupomSelecionado?.tipoValor == 1) {
                descontoCupom = this.cupomSelecionado?.valor!!
                // A fixed coupon is capped by valorMaximo only when that is positive. It is then
                // capped by the products total, so the discount never exceeds the products.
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
                // yet; it is added at line 208.
                this.valor_total = totalComDesconto + taxaEntrega - desconto
                if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value
                    && this.estabelecimento?.possuiEntregaGratis == true
                    && this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0
                ) {
                    // Free delivery replaces any fee discount from the coupon and covers delivery
                    // plus service fee. Line 208 adds the service fee back, so the payable total
                    // ends up equal to the discounted products. Example: products 40, coupon 5,
                    // delivery 8, service 2 gives valor_total 35 + 8 - 10 = 33 and a total of 35.
                    desconto = taxaEntrega + taxaEntregaGratis
                    this.valor_total = totalComDesconto + taxaEntrega - desconto

                }
                if (this.valor_total < 0) {
                    this.valor_total = 0.0
                }

                // One batch of pontos is earned per whole multiple of valorMinimo in the
                // discounted products total. 95 with a minimum of 20 earns 4 times pontos.
                if (modelo == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                    var VALOR = fidelidadeModeloPontos?.valorMinimo ?: 0.0
                    if (totalComDesconto >= VALOR) {
                        var quociente = (totalComDesconto / VALOR).toInt()
                        pontosAux = quociente * (fidelidadeModeloPontos?.pontos ?: 0.0)
                    }
                } else if (modelo == ModeloPontosFidelidadeEnum.COMANDA.value) {
                    // COMANDA gives a flat pontos once the undiscounted products total reaches the
                    // minimum.
                    if (this.totalCarrinho >= fidelidadeModeloPontos?.valorMinimo ?: 0.0) {
                        pontosAux = fidelidadeModeloPontos?.pontos ?: 0.0
                    }
                } else if (modelo == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    // PRODUTO keeps the per-item sum from the loop unchanged.
                    print(pontosAux)
                } else {
                    pontosAux = 0.0
                }

                // From here totalCarrinho no longer holds the products total. It holds the amount
                // to pay, service fee included.
                this.totalCarrinho = this.valor_total + taxaEntregaGratis
                if (this.usoCarteira < this.totalCarrinho) {
                    if (this.usoCarteira > this.totalCarrinho) {
                        this.usoCarteira = this.totalCarrinho
                    }
                }
                // Unless the wallet may pay fees, usoCarteira is capped at the total minus
                // delivery and service fees and never goes below zero. Total 30, fees 10 and a
                // request of 25 gives 20.
                if (this.usoCarteira > 0 && this.carteiraUser?.usoSaldoTaxaEntrega != true) {

                    this.taxaCarrinho = taxaEntrega + taxaEntregaGratis
                    if ((this.totalCarrinho - this.taxaCarrinho) < this.usoCarteira) {
                        this.usoCarteira = this.totalCarrinho - this.taxaCarrinho
                    }
                    if (this.usoCarteira < 0) {
                        this.usoCarteira = 0.0
                    }
                }
                // A first-purchase boost adds flat points and rules out the level boosts below.
                var periodo = estabelecimento?.boostPrimeiraCompra?.periodo ?: ""
                if (periodo.isNotEmpty()) {
                    var boostValor = estabelecimento?.boostPrimeiraCompra?.valor ?: 0.0
                    pontosAux += boostValor
                } else {
                    if (estabelecimento?.fidelidadeBoostPontos != null) {
                        // nivelBoost, boostNivel and boostNivelIntervalo are read right after this
                        // call, so it has to run first.
                        this.calcularNivelBoost(pontosAux)
                        if (this.nivelBoost > 0) {
                            // A missing boost counts as 1.0. Non-positive values are skipped, so a
                            // boost can never zero or negate the points.
                            var boost = this.boostNivel?.valor ?: 1.0
                            if (boost > 0) {
                                pontosAux *= boost
                            }
                        }
                        // Both boosts can apply and they compound: 100 points at 1.5 and then 2.0
                        // become 300.
                        if (this.boostNivelIntervalo?.periodoProximoPedido != null) {
                            var boost = this.boostNivelIntervalo?.valor ?: 1.0
                            if (boost > 0) {
                                pontosAux *= boost
                            }
                        }
                    }
                }
                this.taxaTotalCarrinho = taxaEntrega + taxaEntregaGratis
                // toInt truncates the points shown, so 12.9 points appear as 12.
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
                // Here valor is a percent of the products total: 10 on 80 gives 8. valorMaximo
                // caps it whenever it is set, whereas the fixed coupon needs a positive maximum.
                var descontoCupom = this.cupomSelecionado?.valor!! / 100 * this.totalCarrinho
                if (this.cupomSelecionado?.valorMaximo != null && this.cupomSelecionado?.valorMaximo!! < descontoCupom) {
                    descontoCupom = this.cupomSelecionado?.valorMaximo!!
                }
                if (descontoCupom > this.totalCarrinho) {
                    descontoCupom = this.totalCarrinho
                }
                // Free delivery sets desconto to delivery plus service fee, replacing any coupon
                // fee discount worked out above.
                if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value && this.estabelecimento?.possuiEntregaGratis == true) {
                    if (this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0) {
                        desconto = taxaEntrega + taxaEntregaGratis
                    }
                }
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
                // The service fee is worked out again from the same base, with the same formula as
                // taxaEntregaGratis.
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

                // The payable total is the discounted valor_total plus the service fee.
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

            val subTotal =
                if (adhoc == true) formatCurrency(this.subtotalKilo ?: 0.0) else formatCurrency(
                    this.totalCarrinho
                )
            this.subTotalCarrinho = if (adhoc == true) this.subtotalKilo ?: 0.0 else totalCarrinho
            // The card discount is a percent of the products total. It is capped at valorMaximo
            // and then at the products total. 10 percent of 60 is 6, and a maximum of 5 makes it
            // 5. A valorMaximo of 0 gives no discount.
            var descontoCartao = (this.cartaoSelecionado?.valorDesconto ?: 0.0) / 100 * this.totalCarrinho
            if (descontoCartao > this.cartaoSelecionado?.valorMaximo?.toDouble() ?: 0.0) {
                descontoCartao = this.cartaoSelecionado!!.valorMaximo.toDouble()
            }
            if (descontoCartao > this.totalCarrinho) {
                descontoCartao = this.totalCarrinho
            }
            var taxaEntregaGratisResult = 0.0
            if (this.modalidadesRetiradaItem?.modalidadeRetirada ?: 0 == ModalidadeRetirada.DELIVERY.value) {
                taxaEntregaGratisResult =
                    if (this.estabelecimento?.possuiEntregaGratis == true && (this.subTotalCarrinho >= this.estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)
                    ) taxaEntrega + taxaEntregaGratis else 0.0
            }

            // Free delivery is taken off here and taxaEntrega is added back on the next line.
            // Example: products 60, card discount 5, delivery 8, service 2 gives valorTotal 45,
            // valor_total 53 and a final total of 55. That is the products minus the discount,
            // with neither fee charged.
            var valorTotal = this.totalCarrinho - descontoCartao - taxaEntregaGratisResult
            this.valor_total = valorTotal + taxaEntrega
            // This base still excludes the card discount, so the service fee is charged on the
            // full products plus delivery.
            this.valor_total_sem_descontos = this.totalCarrinho + taxaEntrega

            if (modelo == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                var valorFixo = fidelidadeModeloPontos?.valorMinimo ?: 0.0
                // Points are counted on the total after the card discount and the free-delivery
                // deduction.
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

            // The free-delivery amount is worked out again with the recalculated service fee. That
            // is the figure sent to the view.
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
            // With no coupon and no card discount only free delivery and the service fee change
            // the total.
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

            // This is products plus delivery, less free delivery when it applies. Products 40,
            // delivery 8 and service 2 below the threshold give 48; above it they give 38.
            var valorTotal = valor_total_sem_descontos - taxaEntregaGratisResult

            // The subtotal is hidden when nothing was taken off the products total
            val subTotalExibido = if (valorTotal == this.totalCarrinho) "" else subTotal


            this.valor_total = valorTotal
            // Overwriting the base with valorTotal means the service fee below is charged on
            // products plus delivery, less any free-delivery amount.
            this.valor_total_sem_descontos = valorTotal
            var descontoCartao = 0.0
            if (modelo == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                var valorFixo = fidelidadeModeloPontos?.valorMinimo ?: 0.0
                // Points here are counted on the products total, since no discount applies.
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
                    // In this branch minimo and maximo are used only when they are positive.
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

            // Adding the service fee computed on the base above gives the amount to pay.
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
                pontosAux *= boostValor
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

}
