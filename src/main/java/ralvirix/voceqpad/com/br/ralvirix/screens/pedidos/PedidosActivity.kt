/*
 * Shows a paginated list of the user's orders and sends actions on them to other screens. The
 * activity owns the views, while a lazily built PedidosPresenter loads data and calls back through
 * the UserView methods. The same presenter is handed to the adapter as its row listener. The
 * carregando flag keeps page requests from overlapping: it is set before each loadPedidos call and
 * cleared by showPedidos, or by showMorePedidos when a page has items.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_pedidos.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.manutencao.ManutencaoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter.PedidoAbertoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class PedidosActivity : BaseActivity(), PedidosContract.UserView {

    /**
     * Called by the presenter; it leaves through the same back path as the toolbar's up button.
     */
    override fun finishScreen() {
        onBackPressed()
    }

    var isLastPage: Boolean = false
    var isLoading: Boolean = false
    /**
     * True while a page request is outstanding, or once an empty extra page has arrived. The
     * scroll listener only requests a page while it is false, so at most one request runs at a
     * time and paging stops after an empty page.
     */
    private var carregando = false
    private var estabelecimento: Estabelecimento? = null
    private var adapter: PedidoAbertoAdapter? = null
    /**
     * Set when a non-empty list arrives and never cleared, so later showEmpty(true) calls no
     * longer reveal the empty view.
     */
    private var trigger = false


    /**
     * Lazy because the presenter and the ApiClient need the activity as context. The first access
     * happens in initViews, when the adapter is built.
     */
    private val presenter: PedidosContract.UserActionsListener<PedidosContract.UserView> by lazy {
        PedidosPresenter(this, this, ApiClient().apply { init(this@PedidosActivity) })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pedidos)

        // Optional extra: a missing or non-Estabelecimento value leaves this null, and that null
        // is passed on to the cart screen as is.
        estabelecimento = intent.getSerializableExtra(ARGUMENT_ESTABELECIMENTO) as? Estabelecimento

        initViews()
        // Set before the first load so scroll events during it cannot start a second request.
        carregando = true
        presenter.loadPedidos()
    }

    private fun initViews() {
        setSupportActionBar(toolbar_pedidos)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerview_pedidos.layoutManager = LinearLayoutManager(this)

        adapter = PedidoAbertoAdapter(mutableListOf(), this, presenter)
        recyclerview_pedidos.adapter = adapter
        // Kept invisible until the first showPedidos fades it in.
        recyclerview_pedidos.alpha = 0f
        recyclerview_pedidos.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // The check below fires when the last fully visible row is within two of the end.
                // With 10 items, position 8 gives 10 <= 10 and loads; position 7 gives 10 <= 9 and
                // does not. findLastCompletelyVisibleItemPosition returns -1 when no row is fully
                // visible, so an empty adapter (0 <= 1) also qualifies.
                val layoutManager = recyclerview_pedidos.layoutManager as LinearLayoutManager

                // Perto do fim da lista: carrega a próxima página de pedidos
                if (adapter!!.itemCount <= layoutManager.findLastCompletelyVisibleItemPosition() + 2 && !carregando) {

                    progressbar_pedidos.visibility = View.VISIBLE

                    // Set before calling the presenter so further scroll callbacks are skipped
                    // until showMorePedidos answers.
                    carregando = true
                    presenter.loadPedidos(true)
                }
            }
        })
    }


    override fun setCardapioQRCodeListener(item: Estabelecimento) {
        // The QR screen receives the establishment with id overwritten by estabelecimentoId.
        // Statuses other than ABERTO and MANUTENCAO do nothing.
        item.id = item.estabelecimentoId
        when (item.status) {
            StatusEstabelecimento.ABERTO -> ContextCompat.startActivity(this, QRCodeProdutoActivity.startIntent(this, item), null)
            StatusEstabelecimento.MANUTENCAO -> ContextCompat.startActivity(this, Intent(this, ManutencaoActivity::class.java), null)
            else -> {
            }
        }
    }

    override fun showPedidos(listItem: ArrayList<ListItem>) {

        if (listItem.size > 0) trigger = true

        // Replaces the whole list and passes the presenter's ultimoPedido along with it.
        adapter?.replaceData(listItem, presenter.ultimoPedido)

        if (recyclerview_pedidos.alpha == 0f) {
            AnimationsCustomUtil.startAnimationFade(recyclerview_pedidos, 200)
        }
        // Unlike showMorePedidos, this clears the flag even for an empty list, so scrolling can
        // still request more.
        carregando = false
    }

    override fun showShimmer(show: Boolean) {
        if (show) {
            shimmer_pedidos.startShimmerAnimation()
            shimmer_pedidos.visibility = View.VISIBLE

        } else {
            shimmer_pedidos.visibility = View.GONE
            shimmer_pedidos.stopShimmerAnimation()
        }
    }

    override fun showMorePedidos(listItem: ArrayList<ListItem>) {
        adapter?.addData(listItem, presenter.ultimoPedido)
        progressbar_pedidos.visibility = View.GONE

        // An empty page keeps carregando true, which stops all further paging for this activity
        // instance.
        carregando = !listItem.any()
    }

    override fun showEmpty(show: Boolean) {

        // Once trigger is set, the empty view stays hidden even when asked to show.
        if (show && !trigger) {
            relative_empty.visibility = View.VISIBLE
        } else {
            relative_empty.visibility = View.GONE
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Home still falls through to super, and super's result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun showPedido(pedido: PedidoResponse) {
        val intent = Intent(this@PedidosActivity, ComprovanteActivity::class.java)
        // A null tipoCardapio falls back to NORMAL.
        intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, pedido.estabelecimento.tipoCardapio ?: TipoCardapio.NORMAL)
        intent.putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
        intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, pedido)
        intent.putExtra("FROM_CARRINHO", false)
        intent.putExtra(ComprovanteActivity.IDCOMANDA, pedido.comandaBalcaoId)
        intent.putExtra("FROM_PEDIDOS", true)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    }


    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(animation_view)
        } else {
            addFinishLoading(animation_view)
        }
    }

    override fun irParaCarrinho() {
        // The intent is built before onBackPressed, so the stored establishment, possibly null,
        // still reaches the cart screen.
        val intent = CarrinhoActivity.startIntent(this, estabelecimento)
        onBackPressed()
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_slow, R.anim.hold)
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int) {
        val icon = if (sucess)
            R.drawable.icn_check_white
        else
            R.drawable.iconex

        // color applies only to failures, where 0 selects R.color.erro. A success always uses
        // R.color.sucesso, whatever color holds.
        var cor: Int = if (color != 0) color else R.color.erro
        if (sucess)
            cor = R.color.sucesso

        showSneakBarTop(main, msg, cor, icon)
    }

    override fun refazerPedido(pedido: ListItem) {
        // The item must be a Pedido, or the cast throws ClassCastException.
        val pedidoItens: Pedido = pedido as Pedido
        val intent = Intent(this, ListaEstabelecimentosActivity::class.java)
        intent.putExtra("SPLASH", true)
        intent.putExtra("DEEP_LINK_PRODUTO", true)
        // A null estabelecimentoId is sent as 0.
        intent.putExtra("ESTAB_DEEP_ID", pedidoItens.estabelecimento.estabelecimentoId ?: 0)
        intent.putExtra("REFAZER_PEDIDO", true)
        intent.putExtra("REFAZER_PEDIDO_ITENS", pedidoItens)
        startActivity(intent)
    }

    companion object {

        /**
         * Extra key read back in onCreate.
         */
        const val ARGUMENT_ESTABELECIMENTO = "ESTABELECIMENTO"

        /**
         * estabelecimento may be null.
         */
        fun startIntent(context: Context, estabelecimento: Estabelecimento? = null): Intent {
            return Intent(context, PedidosActivity::class.java)
                    .putExtra(ARGUMENT_ESTABELECIMENTO, estabelecimento)
        }
    }
}
