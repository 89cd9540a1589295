/*
 * Runs the home screen. On a fresh start it picks the home fragment from the home_layout string,
 * runs the cookie-consent check and starts the start-up syncs through a BasePresenter. The public
 * methods carry out the home buttons, and each logs an analytics event. The delivery and pickup
 * paths also store the delivery flag in SharedLocalBD before opening the establishment list.
 * genealCard maps a card's action string onto those same methods.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseContract
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BasePresenter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments.GenealFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments.LaGuapaFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.Analytics
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * The launcher. Shows the home fragment this build uses (string home_layout), asks cookie consent
 * on the first start, runs the start-up syncs and carries out the fragment's taps.
 */
class HomeDeliveryActivity : AppCompatActivity(), BaseContract.UserView {

    /**
     * Built on first use, with this activity as its first two arguments and an ApiClient
     * initialised with it.
     */
    private val presenter: BaseContract.UserActionsListener<BaseContract.UserView> by lazy {
        BasePresenter(this, this, ApiClient().apply { init(this@HomeDeliveryActivity) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_delivery)

        // Runs only on a fresh creation. After a restore the fragment manager brings back the
        // fragment itself, and the consent check and syncs are not repeated.
        if (savedInstanceState == null) {
            val fragment = if (getString(R.string.home_layout) == LAYOUT_GENEAL) GenealFragment.newInstance() else LaGuapaFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment).commit()

            verificarCookies()
            sincronizar()
        }
    }

    /**
     * The consent is asked once; once answered, every start sets analytics up with it.
     */
    private fun verificarCookies() {
        if (SharedLocalBD.getCookiesRespondido(this)) {
            iniciarAnalytics()
        } else {
            // Not cancelable, so the dialog closes only through one of its two buttons, and each
            // button records the answer before analytics start.
            AlertDialog.Builder(this)
                .setTitle(R.string.home_cookies_titulo)
                .setMessage(R.string.home_cookies_mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.home_cookies_aceitar) { _, _ -> responderCookies(true) }
                .setNegativeButton(R.string.home_cookies_recusar) { _, _ -> responderCookies(false) }
                .show()
        }
    }

    private fun responderCookies(aceito: Boolean) {
        // Analytics start whether the answer was yes or no; only the stored answer differs.
        SharedLocalBD.setCookies(this, aceito)
        iniciarAnalytics()
    }

    private fun iniciarAnalytics() {
        val analytics = Analytics()
        // Initialised before the access and open-app events are logged on the same instance.
        analytics.initAnalytcs(this)
        analytics.logAnalytics_acesso(this)
        analytics.logAnalytics_open_app(this)
    }

    private fun sincronizar() {
        presenter.loadConfiguracoesApp()
        presenter.loadValorIndiqueAmigos()
        // Addresses kept while logged out are sent once a user is logged in.
        if (SharedLocalBD.getEnderecosDeslogado(this) && AutenticacaoHelper.obterUsuario(this) != null) {
            presenter.enviarEnderecosPendentes(SharedLocalBD.getEnderecos(this))
        }
        presenter.obterContatoEgoiId()
    }

    fun pedirDelivery() {
        Analytics().logAnalytics_delivery(context = this)
        // Stored before the list opens, so the choice is already saved when the next screens read
        // it; retirarNaLoja stores false the same way.
        SharedLocalBD.setDelivery(this, true)
        startActivity(ListaEstabelecimentosActivity.startIntent(this, delivery = true))
    }

    fun retirarNaLoja() {
        Analytics().logAnalytics_retirar_na_loja(context = this)
        SharedLocalBD.setDelivery(this, false)
        startActivity(ListaEstabelecimentosActivity.startIntent(this))
    }

    fun btPedirAgora() {
        Analytics().logAnalytics_menu(ACAO_PEDIR_AGORA, this)
        // Opens the plain list without changing the stored delivery flag.
        startActivity(ListaEstabelecimentosActivity.startIntent(this))
    }

    fun fidelidade() {
        Analytics().logAnalytics_menu(ACAO_FIDELIDADE, this)
        startActivity(ListaEstabelecimentosActivity.startIntent(this, fidelidade = true))
    }

    fun retro() {
        Analytics().logAnalytics_menu(ACAO_PEDIDOS, this)
        startActivity(PedidosActivity.startIntent(this))
    }

    /**
     * Carries out a home card's action (the geneal_card*_acao values); tipo is the card's
     * TipoAcaoGeneal value and whats the text a WhatsApp action sends.
     */
    fun genealCard(acao: String, tipo: Int, whats: String) {
        // retro() logs the orders action itself.
        if (acao != ACAO_PEDIDOS) Analytics().logAnalytics_menu(acao, this)
        // An action matching none of the four branches does nothing beyond the log above. Delivery
        // and pickup log twice: for example, acao "delivery" logs a menu event here and then a
        // delivery event inside pedirDelivery.
        when (acao) {
            ACAO_DELIVERY -> pedirDelivery()
            ACAO_RETIRAR -> retirarNaLoja()
            ACAO_PEDIDOS -> retro()
            // whats is URI-encoded so that spaces and ampersands in the text stay inside the text
            // parameter.
            ACAO_WHATSAPP -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=" + Uri.encode(whats))))
        }
    }

    companion object {
        /** The home_layout value that shows GenealFragment; any other shows LaGuapaFragment. */
        const val LAYOUT_GENEAL = "geneal"

        const val ACAO_DELIVERY = "delivery"
        const val ACAO_RETIRAR = "retirar"
        const val ACAO_PEDIDOS = "pedidos"
        const val ACAO_WHATSAPP = "whatsapp"
        const val ACAO_PEDIR_AGORA = "pedir_agora"
        const val ACAO_FIDELIDADE = "fidelidade"
    }
}
