/*
 * Runs the checkout screen as the view side of CarrinhoContract. onCreate resolves the
 * establishment, builds three RecyclerViews, attaches to CarrinhoPresenter and starts its loads;
 * the presenter then calls back through the UserView methods with cart lines, cards, totals and
 * purchase results. The payment choice lives in cartaoAtual, troco, tipoSelecao and usoCarteira,
 * and every change goes through aplicarPagamento into presenter.clickCartao. Child screens (login,
 * wallet, coupons, phone confirmation) return through onActivityResult, which reloads user data. A
 * successful order opens the receipt, deletes the stored order and finishes.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusPagamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BasePresenter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toPedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.OnSugestoesChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.SugestoesAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.CarteiraActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupons.CuponsActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.login.ConfirmarTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.util.Analytics
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * The cart and checkout screen: the cart lines, suggestions, withdrawal modality, coupon,
 * payment cards and wallet, CPF on the receipt, the totals and the buy button. The work is done
 * by CarrinhoPresenter; this screen shows what it hands over and passes the user's choices on.
 */
class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView, OnSugestoesChangeListener {

    /**
     * Built on first use and initialised with this activity; the presenter and basePresenter both
     * receive this one client.
     */
    private val apiClient by lazy { ApiClient().apply { init(this@CarrinhoActivity) } }

    /**
     * Built on first access, which is the attachView call in onCreate; the click listeners set
     * earlier only read it when tapped.
     */
    private val presenter: CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> by lazy {
        CarrinhoPresenter(this, this, apiClient)
    }

    /** Keeps the E-goi and HubSpot contacts in step with the cart and its orders. */
    private val basePresenter by lazy { BasePresenter(this, null, apiClient) }

    /**
     * Set once in onCreate; when it is null, the screen finishes before any load starts.
     */
    private var estabelecimento: Estabelecimento? = null
    /**
     * Stays null until initModalidades selects one; while it is null, habilitarComprar keeps the
     * buy button disabled.
     */
    private var modalidadeSelecionada: ModalidadesRetiradaItem? = null

    // Payment chosen on this screen, handed to the presenter through clickCartao
    private var cartaoAtual: CartoesItem? = null
    /**
     * Holds a TipoSelecaoCarteira value: Cartao for card payments, Entrega for cash on delivery
     * with troco.
     */
    private var tipoSelecao = TipoSelecaoCarteira.Cartao.value
    /**
     * The amount a cash-on-delivery customer pays with; it is 0.0 for card payments.
     */
    private var troco = 0.0
    /**
     * Last balance received through showSaldo; 0.0 when the presenter sent null.
     */
    private var saldoCarteira = 0.0
    /**
     * The wallet amount applied: the whole balance while the balance checkbox is checked,
     * otherwise 0.0.
     */
    private var usoCarteira = 0.0

    // Flags of the last goLogin, to go on with that flow once the user is logged in
    private var loginCheckEntrega = false
    private var loginCheckCartoes = false

    private lateinit var produtosAdapter: ProdutosAdapter
    private lateinit var sugestoesAdapter: SugestoesAdapter
    private lateinit var cartoesAdapter: CartoesAdapter

    private lateinit var progress: ProgressBar
    private lateinit var buttonComprar: Button
    private lateinit var checkboxSaldo: CheckBox
    private lateinit var checkboxCpf: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carrinho)

        // Without an establishment in the Intent, the one the cart was filled from is used.
        estabelecimento = intent.getSerializableExtra(ARGUMENT_ESTABELECIMENTO) as? Estabelecimento
            ?: SharedLocalBD.getEstabelecimento(this)

        // The adapters and lateinit views must exist before attachView, because presenter
        // callbacks write to them.
        initViews()

        // The presenter is attached even when the establishment turns out to be missing; onDestroy
        // detaches it in either case.
        presenter.attachView(this)

        val estab = estabelecimento
        if (estab == null) {
            showToast(getString(R.string.carrinho_sem_estabelecimento))
            finish()
            return
        }
        // The presenter receives the establishment before any of the loads that follow.
        presenter.setEstabelecimento(estab)
        findViewById<TextView>(R.id.text_carrinho_estabelecimento).text = estab.nome

        presenter.loadProdutosCarrinho()
        // Selecting the first modality here also triggers loadDadosUsuario and loadCartoes for its
        // code.
        initModalidades(estab)
        presenter.loadCupom()
        presenter.loadSugestoesCarrinho()
        presenter.loadBoosts()
        presenter.loadPoliticas()
        presenter.verificarIdUsuarioOneSignal()
    }

    override fun onDestroy() {
        // The view is detached before the presenter's own teardown runs.
        presenter.setView(null)
        presenter.onDestroy()
        super.onDestroy()
    }

    private fun initViews() {
        progress = findViewById(R.id.progress_carrinho)
        buttonComprar = findViewById(R.id.button_carrinho_comprar)
        checkboxSaldo = findViewById(R.id.checkbox_carrinho_saldo)
        checkboxCpf = findViewById(R.id.checkbox_carrinho_cpf)

        val recyclerProdutos = findViewById<RecyclerView>(R.id.recycler_carrinho_produtos)
        recyclerProdutos.layoutManager = LinearLayoutManager(this)
        produtosAdapter = ProdutosAdapter()
        recyclerProdutos.adapter = produtosAdapter

        val recyclerSugestoes = findViewById<RecyclerView>(R.id.recycler_carrinho_sugestoes)
        recyclerSugestoes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        sugestoesAdapter = SugestoesAdapter(listOf(), this, this)
        recyclerSugestoes.adapter = sugestoesAdapter

        val recyclerCartoes = findViewById<RecyclerView>(R.id.recycler_carrinho_cartoes)
        recyclerCartoes.layoutManager = LinearLayoutManager(this)
        cartoesAdapter = CartoesAdapter()
        recyclerCartoes.adapter = cartoesAdapter

        // Until the presenter hands over the stored cart, it counts as empty.
        mostrarCarrinhoVazio(true)

        findViewById<Button>(R.id.button_carrinho_aplicar_cupom).setOnClickListener {
            // Surrounding spaces are trimmed, so a code of only spaces counts as empty and shows
            // the prompt toast.
            val codigo = findViewById<EditText>(R.id.edit_carrinho_cupom).text.toString().trim()
            if (codigo.isEmpty()) {
                showToast(getString(R.string.carrinho_cupom_informe))
            } else {
                presenter.registerCupom(codigo)
            }
        }
        findViewById<TextView>(R.id.text_carrinho_meus_cupons).setOnClickListener { presenter.adicionarCupom() }
        findViewById<TextView>(R.id.text_carrinho_editar_cartoes).setOnClickListener { presenter.clickEditarCartao() }
        findViewById<TextView>(R.id.text_carrinho_entrega).setOnClickListener { presenter.loadEntrega() }
        findViewById<TextView>(R.id.text_carrinho_agendamento).setOnClickListener {
            // Without a selected modality the tap does nothing.
            val modalidade = modalidadeSelecionada ?: return@setOnClickListener
            // This progress is hidden again by finishProgress at the start of showAgendamento.
            initProgress()
            presenter.loadAgendamento(estabelecimento?.id ?: 0, modalidade.modalidadeRetirada ?: 0)
        }

        checkboxCpf.setOnCheckedChangeListener { _, isChecked -> presenter.setCpfNota(isChecked) }
        // Checking applies the whole current balance and unchecking applies 0.0; either way the
        // payment is sent to the presenter again.
        checkboxSaldo.setOnCheckedChangeListener { _, isChecked ->
            usoCarteira = if (isChecked) saldoCarteira else 0.0
            aplicarPagamento()
        }

        buttonComprar.setOnClickListener { presenter.realizarCompra() }
    }

    /**
     * One choice per withdrawal modality of the establishment; the first is chosen at start.
     */
    private fun initModalidades(estab: Estabelecimento) {
        val radioGroup = findViewById<RadioGroup>(R.id.radio_carrinho_modalidades)
        // With no modalities, no radio is added and nothing is selected, so the buy button stays
        // disabled.
        val modalidades = estab.modalidadesRetirada.orEmpty()
        modalidades.forEach { modalidade ->
            val radio = RadioButton(this)
            // Example: valor 5.0 shows the name with the formatted price; a valor of null or 0
            // shows only the name.
            radio.text = if ((modalidade.valor ?: 0.0) > 0)
                getString(R.string.carrinho_modalidade_valor, modalidade.nome, formatCurrency(modalidade.valor ?: 0.0))
            else
                modalidade.nome
            // A per-radio click listener is used, so every tap reaches selecionarModalidade, which
            // ignores a repeat of the current choice.
            radio.setOnClickListener { selecionarModalidade(modalidade) }
            radioGroup.addView(radio)
        }
        if (modalidades.isNotEmpty()) {
            (radioGroup.getChildAt(0) as RadioButton).isChecked = true
            selecionarModalidade(modalidades.first())
        }
    }

    private fun selecionarModalidade(modalidade: ModalidadesRetiradaItem) {
        // The comparison uses equals, so tapping the current modality again does nothing.
        if (modalidade == modalidadeSelecionada) return
        val codigo = modalidade.modalidadeRetirada ?: 0
        // Only a change away from an earlier choice is logged; the initial selection is not.
        if (modalidadeSelecionada != null) Analytics().logAnalytics_trocar_modalidade(codigo.toString(), this)
        modalidadeSelecionada = modalidade

        // User data and cards are reloaded with the new modality code, because both are requested
        // per modality.
        presenter.setModalidadeRetirada(modalidade)
        presenter.loadDadosUsuario(codigo)
        presenter.loadCartoes(codigo)

        // The delivery link shows only for DELIVERY; its description stays hidden until
        // showEnderecoEntrega fills it in.
        findViewById<TextView>(R.id.text_carrinho_entrega).visibility =
            if (codigo == ModalidadeRetirada.DELIVERY.value) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.text_carrinho_entrega_descricao).visibility = View.GONE
        val textAgendamento = findViewById<TextView>(R.id.text_carrinho_agendamento)
        // Any earlier schedule text is reset to the scheduling prompt.
        textAgendamento.text = getString(R.string.carrinho_agendar)
        textAgendamento.visibility = View.VISIBLE
        habilitarComprar()
    }

    /**
     * Returns 0 when no modality is selected.
     */
    private fun modalidadeCodigo() = modalidadeSelecionada?.modalidadeRetirada ?: 0

    private fun mostrarCarrinhoVazio(vazio: Boolean) {
        findViewById<TextView>(R.id.text_carrinho_vazio).visibility = if (vazio) View.VISIBLE else View.GONE
        habilitarComprar()
    }

    private fun habilitarComprar() {
        // The buy button is on only when the cart has lines and a modality is chosen.
        buttonComprar.isEnabled = produtosAdapter.produtos.isNotEmpty() && modalidadeSelecionada != null
    }

    /**
     * Hands the chosen payment and the wallet use to the presenter; the wallet goes with it only
     * when its balance is used. Without a chosen card, the wallet itself pays when the user has one.
     */
    private fun aplicarPagamento() {
        // Returns without calling the presenter when no card is chosen and the user has no wallet.
        // Example: cartaoAtual null, wallet W, usoCarteira 0 gives clickCartao(W, troco, W, ...).
        // With card C chosen and usoCarteira 30.0, the third argument is W; with usoCarteira 0 it
        // is C.
        val carteira = presenter.getCarteiraUser()
        val cartao = cartaoAtual ?: carteira ?: return
        presenter.clickCartao(cartao, troco, carteira?.takeIf { usoCarteira > 0 } ?: cartao, tipoSelecao, usoCarteira)
    }

    private fun selecionarCartao(cartao: CartoesItem) {
        if (cartao.tipoCartao == TipoPagamentoEnum.DINHEIRO.value) {
            // Cash on delivery: the user says how much the change is for.
            val edit = EditText(this)
            // Decimal numeric input; the hint shows the cart total as the default.
            edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            edit.hint = formatCurrency(presenter.getValorCarrinho())
            AlertDialog.Builder(this)
                .setTitle(R.string.carrinho_troco_titulo)
                .setView(edit)
                .setPositiveButton(R.string.carrinho_confirmar) { _, _ ->
                    val valor = edit.text.toString().replace(',', '.').toDoubleOrNull()
                    definirPagamento(cartao, valor ?: presenter.getValorCarrinho(), TipoSelecaoCarteira.Entrega.value)
                }
                .setNegativeButton(R.string.carrinho_cancelar, null)
                .show()
        } else {
            // Card payments carry no change amount.
            definirPagamento(cartao, 0.0, TipoSelecaoCarteira.Cartao.value)
        }
    }

    private fun definirPagamento(cartao: CartoesItem, valorTroco: Double, tipo: Int) {
        // Only a switch from one chosen card to another is logged, not the first choice.
        if (cartaoAtual != null && cartaoAtual != cartao) Analytics().logAnalytics_trocar_pagamento(this)
        cartaoAtual = cartao
        troco = valorTroco
        tipoSelecao = tipo
        cartoesAdapter.selecionado = cartao
        // The whole list is redrawn so that both the old and the new radio buttons update.
        cartoesAdapter.notifyDataSetChanged()
        // The summary line shows the brand with the change amount for cash, or the brand and card
        // data for a card.
        findViewById<TextView>(R.id.text_carrinho_forma_pagamento).text =
            if (tipo == TipoSelecaoCarteira.Entrega.value)
                getString(R.string.carrinho_pagamento_entrega, cartao.bandeira ?: "", formatCurrency(valorTroco))
            else
                getString(R.string.carrinho_pagamento_cartao, cartao.bandeira ?: "", cartao.dados ?: "")
        aplicarPagamento()
    }

    // region CarrinhoContract.UserView

    override fun showProdutosCarrinho(produtos: ArrayList<PedidoItemViewModel>) {
        // The presenter's list is kept by reference; the quantity buttons change its items in
        // place.
        produtosAdapter.produtos = produtos
        produtosAdapter.notifyDataSetChanged()
        mostrarCarrinhoVazio(produtos.isEmpty())
        // cartEgoi and orderEgoi need the E-goi contact that the home screen creates.
        if (SharedLocalBD.getContatoIdEgoi(this) != null)
            // The cart value is computed here as unit price times quantity, with fractional
            // quantities in thousandths. Example: 1500 of a 20.0 item gives 1.5 × 20.0 = 30.0, and
            // 2 of a 4.5 item gives 9.0.
            basePresenter.cartEgoi(produtos.sumOf { presenter.precoUnitario(it) * if (it.quantidadeFracionada) it.quantidade / 1000.0 else it.quantidade.toDouble() }, produtos)
    }

    /**
     * Resets every payment field to its start value, redraws the list with nothing selected and
     * shows the insufficient-change message.
     */
    override fun limparFormaDePagamento() {
        cartaoAtual = null
        troco = 0.0
        tipoSelecao = TipoSelecaoCarteira.Cartao.value
        cartoesAdapter.selecionado = null
        cartoesAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.text_carrinho_forma_pagamento).text = getString(R.string.carrinho_selecione_pagamento)
        showToast(getString(R.string.carrinho_troco_insuficiente))
    }

    override fun showCpf(show: Boolean, cpf: String?) {
        // The CPF label includes the number when one is known and the generic text otherwise.
        checkboxCpf.visibility = if (show) View.VISIBLE else View.GONE
        checkboxCpf.text = if (cpf.isNullOrEmpty()) getString(R.string.carrinho_cpf_nota)
        else getString(R.string.carrinho_cpf_nota_numero, cpf)
        // A hidden checkbox means no CPF on the receipt, whatever its checked state.
        presenter.setCpfNota(show && checkboxCpf.isChecked)
    }

    override fun showSaldo(saldo: Double?) {
        // A null balance counts as 0, which hides the checkbox.
        saldoCarteira = saldo ?: 0.0
        checkboxSaldo.text = getString(R.string.carrinho_usar_saldo, formatCurrency(saldoCarteira))
        checkboxSaldo.visibility = if (saldoCarteira > 0) View.VISIBLE else View.GONE
        // A checked box follows a new balance. Example: the balance goes from 20.0 to 35.0, so
        // usoCarteira becomes 35.0 and the payment is sent again.
        if (checkboxSaldo.isChecked) {
            usoCarteira = saldoCarteira
            aplicarPagamento()
        }
    }

    override fun setUltimoCupom(cupom: Cupons) {
        val text = findViewById<TextView>(R.id.text_carrinho_cupom)
        text.text = getString(R.string.carrinho_cupom_aplicado, cupom.nome ?: "")
        text.visibility = View.VISIBLE
    }

    override fun goAccountKit(requestCode: Int) {
        // The presenter's request code comes back to onActivityResult, whose else branch reloads
        // user data on RESULT_OK.
        startActivityForResult(Intent(this, ConfirmarTelefoneActivity::class.java), requestCode)
    }

    override fun goLogin(
        isBackToNavigationHome: Boolean,
        check_comprar: Boolean,
        check_entrega: Boolean,
        check_cartoes: Boolean,
        check_cupom: Boolean
    ) {
        // Only these two flags are kept, so that a successful login can resume the delivery
        // address or card editing; the others go only to the login screen.
        loginCheckEntrega = check_entrega
        loginCheckCartoes = check_cartoes
        val intent = Intent(this, LoginActivity::class.java)
            .putExtra("isBackToNavigationHome", isBackToNavigationHome)
            .putExtra("check_comprar", check_comprar)
            .putExtra("check_entrega", check_entrega)
            .putExtra("check_cartoes", check_cartoes)
            .putExtra("check_cupom", check_cupom)
        startActivityForResult(intent, REQUEST_LOGIN)
    }

    override fun showSugestoes(produtos: List<ProdutosItem>) {
        // The section is shown on every call, even for an empty list; hideSugestoes is the only
        // way to hide it.
        sugestoesAdapter.replaceData(produtos)
        findViewById<LinearLayout>(R.id.linear_carrinho_sugestoes).visibility = View.VISIBLE
    }

    override fun hideSugestoes() {
        findViewById<LinearLayout>(R.id.linear_carrinho_sugestoes).visibility = View.GONE
    }

    override fun showProgresCartoes(show: Boolean) {
        findViewById<ProgressBar>(R.id.progress_carrinho_cartoes).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showCartoes(cartoes: ArrayList<ListItem>, cartaoSelecionado: CartoesItem?) {
        // The list holds headers and cards in the order the presenter built them; the row layouts
        // follow each item's type.
        cartoesAdapter.itens = cartoes
        cartoesAdapter.notifyDataSetChanged()
        // A chosen card the reloaded list no longer holds (deleted in "Meus cartões") is dropped.
        if (cartaoAtual != null && cartoes.none { (it as? ItemCartao)?.cartao?.cartao?.cartaoId == cartaoAtual?.cartaoId }) {
            cartaoAtual = null
            cartoesAdapter.selecionado = null
            findViewById<TextView>(R.id.text_carrinho_forma_pagamento).text = getString(R.string.carrinho_selecione_pagamento)
            presenter.limparCartaoSelecionado()
        }
        // The card the backend reports as last used is chosen again, unless a payment is chosen
        // already; cash on delivery is left for the user, who must give the change amount.
        if (cartaoAtual == null && cartaoSelecionado != null
            && cartaoSelecionado.tipoCartao != TipoPagamentoEnum.DINHEIRO.value) {
            definirPagamento(cartaoSelecionado, 0.0, TipoSelecaoCarteira.Cartao.value)
        }
    }

    override fun initProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun finishProgress() {
        progress.visibility = View.GONE
        // The buy button is re-evaluated here because initProgressCompra disabled it.
        habilitarComprar()
    }

    override fun showEnderecoEntrega(entrega: EntregaViewModel?) {
        val text = findViewById<TextView>(R.id.text_carrinho_entrega_descricao)
        // Null or empty parts are skipped and the rest are joined with newlines; if all are empty,
        // the view is hidden.
        text.text = listOfNotNull(entrega?.orientacao, entrega?.exemplo, entrega?.atencao)
            .filter { it.isNotEmpty() }
            .joinToString("\n")
        text.visibility = if (text.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun goToListaCartoes() {
        val codigo = modalidadeCodigo()
        // The flag is true for the LOCAL, ENTREGA and VIAGEM codes and false for any other code.
        val isEmporioDelivery = codigo == ModalidadeRetirada.LOCAL.value || codigo == ModalidadeRetirada.ENTREGA.value || codigo == ModalidadeRetirada.VIAGEM.value
        startActivityForResult(CarteiraActivity.startIntent(this, estabelecimento?.id ?: 0, isEmporioDelivery), REQUEST_CARTEIRA)
    }

    override fun goToListaCupons() {
        startActivityForResult(CuponsActivity.startIntent(this), REQUEST_CUPONS)
    }

    override fun logCadastroCupom(cupomId: String) {
        Analytics().logAnalytics_cupom_selecionado(cupomId, this)
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        // Success shows the check icon and success colour; failure shows the other icon and the
        // error colour.
        val icon = if (sucess) R.drawable.icn_check_white else R.drawable.iconex
        val cor = if (sucess) R.color.sucesso else R.color.erro
        showSneakBarTop(findViewById(R.id.main_carrinho), msg, cor, icon)
    }

    override fun showTotalValores(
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
    ) {
        // Each row is hidden unless its amount is positive, and discounts are prefixed with "- ".
        // Only the total always shows. Example: desconto 0 hides the discount row, while taxas 4.9
        // shows it formatted.
        mostrarLinha(R.id.row_carrinho_subtotal, R.id.text_carrinho_subtotal, subTotal, subTotal.isNotEmpty())
        mostrarLinha(R.id.row_carrinho_desconto, R.id.text_carrinho_desconto, "- " + formatCurrency(desconto), desconto > 0)
        mostrarLinha(R.id.row_carrinho_taxas, R.id.text_carrinho_taxas, formatCurrency(taxas), taxas > 0)
        mostrarLinha(R.id.row_carrinho_desconto_taxas, R.id.text_carrinho_desconto_taxas, "- " + formatCurrency(descontoTaxas), descontoTaxas > 0)
        mostrarLinha(R.id.row_carrinho_uso_carteira, R.id.text_carrinho_uso_carteira, "- " + formatCurrency(usoCarteira), usoCarteira > 0)
        mostrarLinha(R.id.row_carrinho_pontos, R.id.text_carrinho_pontos, pontos.toString(), pontos > 0)
        mostrarLinha(R.id.row_carrinho_total, R.id.text_carrinho_total, total, true)
    }

    /**
     * Sets the text even when the row will be hidden.
     */
    private fun mostrarLinha(linhaId: Int, textId: Int, valor: String, visivel: Boolean) {
        findViewById<TextView>(textId).text = valor
        findViewById<View>(linhaId).visibility = if (visivel) View.VISIBLE else View.GONE
    }

    override fun showErroSelecionarFormaPagamento() {
        showSenakBarTop(getString(R.string.carrinho_selecione_pagamento), false)
    }

    override fun showModalCiente() {
        // Confirming continues to goToAnalisarPedido; cancelling just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.carrinho_atencao)
            .setMessage(getString(R.string.carrinho_ciente_mensagem, modalidadeSelecionada?.nome ?: ""))
            .setPositiveButton(R.string.carrinho_ciente) { _, _ -> presenter.goToAnalisarPedido() }
            .setNegativeButton(R.string.carrinho_cancelar, null)
            .show()
    }

    override fun showdialogCvv(onCvv: (String) -> Unit) {
        val edit = EditText(this)
        // Masked numeric input; the typed text reaches onCvv exactly as entered.
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        edit.hint = getString(R.string.carrinho_cvv_hint)
        AlertDialog.Builder(this)
            .setTitle(R.string.carrinho_cvv_titulo)
            .setView(edit)
            .setPositiveButton(R.string.carrinho_confirmar) { _, _ -> onCvv(edit.text.toString()) }
            .setNegativeButton(R.string.carrinho_cancelar, null)
            .show()
    }

    override fun finishProgressCompra(sucesso: Boolean, request: AdicionarPedidoRequest, pedido: PedidoResponse) {
        finishProgress()
        if (sucesso) {
            if (SharedLocalBD.getContatoIdEgoi(this) != null)
                // comandaBalcaoId is converted to text for both calls. orderEgoi runs only when a
                // contact id is stored; cartHubSpot runs on every success.
                basePresenter.orderEgoi(pedido.comandaBalcaoId.toString(), pedido.valorPago, pedido.pedidoItems)
            basePresenter.cartHubSpot(pedido.comandaBalcaoId.toString(), pedido.valorPago, pedido.pedidoItems)
            // The receipt gets SUCCESS here; the Pix dialog opens it with PENDING.
            abrirComprovante(pedido, "SUCCESS")
        } else {
            mostrarFalhaPedido(pedido)
        }
    }

    override fun finishProgressCompraKilo(sucesso: Boolean, request: AdicionarPedidoRequest, pedido: PedidoResponse) {
        // Kilo orders finish the same way as normal ones.
        finishProgressCompra(sucesso, request, pedido)
    }

    override fun finishCompraKilo() {
        // Payment approved; the receipt opens once the order's integration is checked.
        showToast(getString(R.string.carrinho_kilo_aguardando))
    }

    override fun signalRSucesso() {
        finishProgress()
        // The receipt opens even when the kilo order is not integrated; the user only gets a
        // warning toast.
        if (!presenter.getKiloIntegrado()) {
            showToast(getString(R.string.carrinho_kilo_nao_integrado))
        }
        abrirComprovante(presenter.getResponseKilo(), "SUCCESS")
    }

    override fun showDialogPaymentPix() {
        // Nothing is shown when the presenter holds no order response.
        val pedido = presenter.getResponseOrder() ?: return
        // The dialog is not cancelable, so only OK closes it, and OK opens the receipt as PENDING.
        AlertDialog.Builder(this)
            .setTitle(R.string.carrinho_pix_titulo)
            .setMessage(getString(R.string.carrinho_pix_mensagem, presenter.getOrderCommandId()))
            .setCancelable(false)
            .setPositiveButton(R.string.carrinho_ok) { _, _ -> abrirComprovante(pedido, "PENDING") }
            .show()
    }

    override fun analyticsComprar(produtosItem: ArrayList<ProdutosItemRequest>, estabelecimento: Estabelecimento, modalidadeRetirada: Int, tipoPagamento: Int, bandeira: String) {
        Analytics().logAnalytics_clique_comprar(this, produtosItem, estabelecimento, modalidadeRetirada, tipoPagamento, bandeira)
    }

    /**
     * Kilo orders: the user gives the comanda code; the integration listener starts before the
     * order is placed.
     */
    override fun showLoadingKilo(
        cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int,
        modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
        pagamentoNaEntrega: Boolean, troco: Double, fidelidadeModeloPontosId: Int?, modalidadeRetiradaValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?
    ) {
        val edit = EditText(this)
        edit.hint = getString(R.string.carrinho_comanda_hint)
        AlertDialog.Builder(this)
            .setTitle(R.string.carrinho_comanda_titulo)
            .setView(edit)
            .setPositiveButton(R.string.carrinho_confirmar) { _, _ ->
                initProgressCompra()
                presenter.signalRIntegracao()
                presenter.comprar(cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
                    modalidadeRetirada, enderecoId, cupomId, modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                    pagamentoNaEntrega, troco, true, edit.text.toString().trim(), fidelidadeModeloPontosId,
                    modalidadeRetiradaValorSemSubsidio, cardapioAdHoc, subtotal)
            }
            .setNegativeButton(R.string.carrinho_cancelar, null)
            .show()
    }

    override fun initProgressCompra() {
        progress.visibility = View.VISIBLE
        // finishProgress enables the button again through habilitarComprar.
        buttonComprar.isEnabled = false
    }

    override fun showAgendamento(agendamento: Agendamento) {
        finishProgress()
        // The progress is hidden first, so it also goes away when there are no times to offer.
        val horarios = agendamento.horarios.orEmpty()
        if (horarios.isEmpty()) {
            showToast(getString(R.string.carrinho_agendamento_vazio))
            return
        }
        // Each label is the date and time joined by a space, trimmed when either part is missing.
        val opcoes = horarios.map { "${it.data ?: ""} ${it.horario ?: ""}".trim() }.toTypedArray()
        // Dismissal, whether by picking a time or by cancelling, calls fecharTelaAgendamento.
        AlertDialog.Builder(this)
            .setTitle(R.string.carrinho_agendar)
            .setItems(opcoes) { _, which ->
                val horario = horarios[which]
                val data = try {
                    // The text is parsed as dd/MM/yyyy HH:mm; a value that does not match gives
                    // null, and then the choice is not stored.
                    SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse("${horario.data} ${horario.horario}")
                } catch (e: ParseException) {
                    null
                }
                if (data != null) {
                    presenter.setAgendamentoSelecionado(data, horario.horarioId)
                    findViewById<TextView>(R.id.text_carrinho_agendamento).text =
                        getString(R.string.carrinho_agendado_para, opcoes[which])
                }
            }
            .setOnDismissListener { presenter.fecharTelaAgendamento() }
            .show()
    }

    override fun showToast(msg: String) {
        UIUtil(this).shortToast(msg)
    }

    override fun showPoliticas(politicas: List<Politica>?) {
        val lista = politicas.orEmpty()
        // With no policies, no dialog is shown.
        if (lista.isEmpty()) return
        // Each policy becomes its title and description, and policies are separated by a blank
        // line.
        val texto = lista.joinToString("\n\n") { "${it.titulo ?: ""}\n${it.descricao ?: ""}".trim() }
        // Accepting or refusing applies to every listed policy, with one aceitarPoliticas call per
        // tipo; closing the dialog any other way sends nothing.
        AlertDialog.Builder(this)
            .setTitle(R.string.carrinho_politicas_titulo)
            .setMessage(texto)
            .setPositiveButton(R.string.carrinho_aceitar) { _, _ -> lista.forEach { presenter.aceitarPoliticas(true, it.tipo) } }
            .setNegativeButton(R.string.carrinho_recusar) { _, _ -> lista.forEach { presenter.aceitarPoliticas(false, it.tipo) } }
            .show()
    }

    override fun setupActivityComponent(): CarrinhoComponent? {
        return CarrinhoComponent(this)
    }

    // endregion

    /**
     * Called by the presenter once a payment is approved.
     */
    fun logAnalytics_sucesso_compra(comandaId: Int, valor: Double, pedidos: List<PedidoItem>) {
        Analytics().logAnalytics_sucesso_compra(comandaId, valor, this, pedidos)
    }

    private fun mostrarFalhaPedido(pedido: PedidoResponse) {
        // Logs whether the payment was denied, then shows erroPagamento, otherwise mensagem,
        // otherwise the generic error.
        Analytics().logAnalytics_erro_pagamento(pedido.statusPagamento == StatusPagamento.NEGADO.value, this, pedido)
        val motivo = pedido.erroPagamento ?: pedido.mensagem
        showSenakBarTop(if (motivo.isNullOrEmpty()) getString(R.string.carrinho_erro_pedido) else motivo, false)
    }

    /**
     * Opens the receipt of the placed order, empties the cart and closes this screen.
     */
    private fun abrirComprovante(pedido: PedidoResponse, resultado: String) {
        val intent = Intent(this, ComprovanteActivity::class.java)
        // Uses TipoCardapio.NORMAL when the establishment has no menu type.
        intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, pedido.estabelecimento.tipoCardapio ?: TipoCardapio.NORMAL)
        intent.putExtra(ComprovanteActivity.RES_PAYMENT, resultado)
        intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, pedido)
        intent.putExtra("FROM_CARRINHO", true)
        intent.putExtra(ComprovanteActivity.IDCOMANDA, pedido.comandaBalcaoId)
        intent.putExtra("FROM_PEDIDOS", false)
        // The stored order is deleted before this screen leaves.
        SharedLocalBD.excluirPedido(this)
        startActivity(intent)
        finish()
    }

    /**
     * Reloads what depends on the logged-in user; a coupon left pending before login is
     * registered by loadDadosUsuario.
     */
    private fun recarregarUsuario() {
        presenter.loadDadosUsuario(modalidadeCodigo())
        presenter.loadCupom()
        presenter.loadCartoes(modalidadeCodigo())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CUPONS -> {
                // The cast uses as?, so a missing or differently typed extra leaves cupom null and
                // nothing changes.
                val cupom = data?.getSerializableExtra(CuponsActivity.EXTRA_CUPOM) as? Cupons
                if (resultCode == Activity.RESULT_OK && cupom != null) {
                    setUltimoCupom(cupom)
                    presenter.calcularTotalCupom(cupom)
                }
            }
            // Cards are reloaded whatever the result code, since the wallet screen may have edited
            // them.
            REQUEST_CARTEIRA -> presenter.loadCartoes(modalidadeCodigo())
            // A cancelled login resumes nothing.
            REQUEST_LOGIN -> if (resultCode == Activity.RESULT_OK) {
                recarregarUsuario()
                if (loginCheckEntrega) presenter.loadEntrega()
                if (loginCheckCartoes) presenter.clickEditarCartao()
            }
            // The presenter's phone-confirmation requests
            else -> if (resultCode == Activity.RESULT_OK) recarregarUsuario()
        }
    }

    /**
     * The cart lines: quantity changes go through itemPedidoEditado, removal through
     * removeItemCarrinho; both reload the cart and its totals.
     */
    private inner class ProdutosAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var produtos: ArrayList<PedidoItemViewModel> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_carrinho_produto, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = produtos[position]
            val view = holder.itemView

            // With quantidadeFracionada the quantity is in thousandths of the unit.
            val quantidade = if (item.quantidadeFracionada) item.quantidade / 1000.0 else item.quantidade.toDouble()
            view.findViewById<TextView>(R.id.text_item_carrinho_nome).text = item.produtoNome
            // The line total is quantity times unit price. Example: 250 thousandths of a 40.0 item
            // gives 0.25 × 40.0 = 10.0.
            view.findViewById<TextView>(R.id.text_item_carrinho_valor).text = formatCurrency(quantidade * presenter.precoUnitario(item))
            view.findViewById<TextView>(R.id.text_item_carrinho_quantidade).text =
                if (item.quantidadeFracionada) quantidade.toString() else item.quantidade.toString()

            // The text form of the accompaniments takes precedence over the list of their names.
            val acompanhamentos = if (!item.acompanhamentoTexto.isNullOrEmpty()) item.acompanhamentoTexto
            else item.acompanhamentos?.joinToString(", ") { it.nomeAcompanhamento ?: "" }
            val detalhe = listOfNotNull(acompanhamentos, item.observacao).filter { it.isNotEmpty() }.joinToString("\n")
            val textDetalhe = view.findViewById<TextView>(R.id.text_item_carrinho_detalhe)
            textDetalhe.text = detalhe
            textDetalhe.visibility = if (detalhe.isEmpty()) View.GONE else View.VISIBLE

            val menos = view.findViewById<Button>(R.id.button_item_carrinho_menos)
            val mais = view.findViewById<Button>(R.id.button_item_carrinho_mais)
            // Weighed items keep the quantity they were weighed with.
            menos.visibility = if (item.quantidadeFracionada) View.GONE else View.VISIBLE
            mais.visibility = menos.visibility
            menos.setOnClickListener {
                // This button never takes the quantity below 1; removal has its own button.
                if (item.quantidade > 1) {
                    item.quantidade -= 1
                    // adapterPosition is read at click time, so it reflects any moves since
                    // binding.
                    presenter.itemPedidoEditado(item, holder.adapterPosition)
                }
            }
            mais.setOnClickListener {
                // The plus button has no upper limit.
                item.quantidade += 1
                presenter.itemPedidoEditado(item, holder.adapterPosition)
            }
            view.findViewById<Button>(R.id.button_item_carrinho_remover).setOnClickListener {
                // The cart is reloaded right after removal, so the list and totals drop the line.
                presenter.removeItemCarrinho(item)
                presenter.loadProdutosCarrinho()
            }
        }

        override fun getItemCount() = produtos.size
    }

    /**
     * The payment list: a header per kind of card, then its cards; tapping a card chooses it.
     */
    private inner class CartoesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var itens: List<ListItem> = listOf()
        var selecionado: CartoesItem? = null

        /**
         * The view type comes from the ListItem, so headers and cards get different holders.
         */
        override fun getItemViewType(position: Int) = itens[position].type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any type other than the header gets the card layout.
            val layout = if (viewType == ListItem.TYPE_CARTAO_HEADER) R.layout.item_carrinho_cartao_header else R.layout.item_carrinho_cartao
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(layout, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = itens[position]
            val view = holder.itemView
            if (item is CartaoHeader) {
                view.findViewById<TextView>(R.id.text_item_carrinho_cartao_header).text = item.tipo
            } else if (item is ItemCartao) {
                val cartao = item.cartao.cartao
                view.findViewById<TextView>(R.id.text_item_carrinho_cartao).text =
                    listOfNotNull(cartao.bandeira, cartao.dados).filter { it.isNotEmpty() }.joinToString(" ")
                UIUtil(this@CarrinhoActivity).showImageFromPath(view.findViewById<ImageView>(R.id.img_item_carrinho_cartao), cartao.imagem)
                // A card is checked when it equals selecionado, which definirPagamento sets.
                view.findViewById<RadioButton>(R.id.radio_item_carrinho_cartao).isChecked = cartao == selecionado
                view.setOnClickListener { selecionarCartao(cartao) }
            }
        }

        override fun getItemCount() = itens.size
    }

    override fun onItemClick(item: ProdutosItem, index: Int) {
        AlertDialog.Builder(this)
            .setTitle(item.nome)
            .setMessage(listOfNotNull(item.descricao, formatCurrency(item.valor)).filter { it.isNotEmpty() }.joinToString("\n"))
            .setPositiveButton(R.string.carrinho_adicionar) { _, _ -> onItemAdicionado(item, index) }
            .setNegativeButton(R.string.carrinho_cancelar, null)
            .show()
    }

    override fun onItemAdicionado(item: ProdutosItem, index: Int) {
        // The suggestion is converted to a cart line and added through the presenter.
        presenter.addPedidoSugestao(item.toPedidoItemViewModel())
    }

    companion object {

        const val ARGUMENT_ESTABELECIMENTO = "ESTABELECIMENTO"

        /**
         * These codes differ from one another; any other code that returns is treated as the
         * presenter's phone confirmation.
         */
        private const val REQUEST_LOGIN = 401
        private const val REQUEST_CARTEIRA = 402
        private const val REQUEST_CUPONS = 403

        /**
         * A null establishment is allowed; onCreate then falls back to SharedLocalBD.
         */
        fun startIntent(context: Context, estabelecimento: Estabelecimento?): Intent {
            return Intent(context, CarrinhoActivity::class.java)
                .putExtra(ARGUMENT_ESTABELECIMENTO, estabelecimento)
        }
    }
}
