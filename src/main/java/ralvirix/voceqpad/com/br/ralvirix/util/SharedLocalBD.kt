package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel

/**
 * The app's local storage: one SharedPreferences file, objects kept as Gson JSON. Every function
 * takes the context first and needs it non-null.
 */
object SharedLocalBD {

    private const val ARQUIVO = "voceqpad_local_bd"

    private const val PEDIDO = "pedido"
    private const val FIREBASE_TOKEN = "firebase_token"
    private const val ID_ONESIGNAL_USUARIO = "id_onesignal_usuario"
    private const val COOKIES = "cookies"
    private const val LOG_PRIMEIRO_ACESSO = "log_primeiro_acesso"
    private const val CONTATO_ID_EGOI = "contato_id_egoi"
    private const val CONTATO_ID_HUBSPOT = "contato_id_hubspot"
    private const val ENDERECOS = "enderecos"
    private const val ENDERECOS_DESLOGADO = "enderecos_deslogado"
    private const val ENDERECO_SELECIONADO = "endereco_selecionado"
    private const val CONFIGURACAO_WHATSAPP = "configuracao_whatsapp"
    private const val VALOR_INDIQUE_AMIGOS = "valor_indique_amigos"
    private const val TIPO_INDIQUE_AMIGOS = "tipo_indique_amigos"
    private const val TIPO_RECOMPENSA_INDICADOR = "tipo_recompensa_indicador"
    private const val DELIVERY = "delivery"
    private const val ESTABELECIMENTO = "estabelecimento"

    internal fun preferencias(context: Context?): SharedPreferences =
        context!!.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE)

    // Cart

    /**
     * The cart items in the order they were added, or null when no cart is stored.
     */
    fun retornarPedidos(context: Context?): ArrayList<PedidoItemViewModel>? {
        val json = preferencias(context).getString(PEDIDO, null) ?: return null
        return Gson().fromJson(json, object : TypeToken<ArrayList<PedidoItemViewModel>>() {}.type)
    }

    fun adicionarPedidoItem(context: Context?, item: PedidoItemViewModel) {
        val pedidos = retornarPedidos(context) ?: arrayListOf()
        pedidos.add(item)
        salvarPedidos(context, pedidos)
    }

    /**
     * Removes the first stored item with the same content as item.
     */
    fun removerPedidoItem(context: Context?, item: PedidoItemViewModel) {
        val pedidos = retornarPedidos(context) ?: return
        val json = Gson().toJson(item)
        val index = pedidos.indexOfFirst { Gson().toJson(it) == json }
        if (index >= 0) {
            pedidos.removeAt(index)
            salvarPedidos(context, pedidos)
        }
    }

    /**
     * Deletes the whole cart; retornarPedidos gives null afterwards.
     */
    fun excluirPedido(context: Context?) {
        preferencias(context).edit().remove(PEDIDO).apply()
    }

    private fun salvarPedidos(context: Context?, pedidos: ArrayList<PedidoItemViewModel>) {
        preferencias(context).edit().putString(PEDIDO, Gson().toJson(pedidos)).apply()
    }

    // Push and device

    fun setFirebaseToken(context: Context?, token: String?) {
        preferencias(context).edit().putString(FIREBASE_TOKEN, token).apply()
    }

    fun getFirebaseToken(context: Context?): String =
        preferencias(context).getString(FIREBASE_TOKEN, null) ?: ""

    /**
     * The device's push token: the one stored by setFirebaseToken.
     */
    fun getDeviceToken(context: Context?): String = getFirebaseToken(context)

    fun setIdOneSignalUsuario(context: Context?, id: String?) {
        preferencias(context).edit().putString(ID_ONESIGNAL_USUARIO, id).apply()
    }

    fun getIdOneSignalUsuario(context: Context?): String =
        preferencias(context).getString(ID_ONESIGNAL_USUARIO, null) ?: ""

    // Consent and analytics

    /**
     * The user's cookie consent; false until the user gives it.
     */
    fun getCookies(context: Context?): Boolean =
        preferencias(context).getBoolean(COOKIES, false)

    /** Whether the user has answered the cookie question (either way). */
    fun getCookiesRespondido(context: Context?): Boolean =
        preferencias(context).contains(COOKIES)

    fun setCookies(context: Context?, cookies: Boolean) {
        preferencias(context).edit().putBoolean(COOKIES, cookies).apply()
    }

    fun getLogPrimeiroAcesso(context: Context?): Boolean =
        preferencias(context).getBoolean(LOG_PRIMEIRO_ACESSO, false)

    fun setLogPrimeiroAcesso(context: Context?) {
        preferencias(context).edit().putBoolean(LOG_PRIMEIRO_ACESSO, true).apply()
    }

    // User and marketing contacts

    /**
     * The logged-in user's id, or 0 when no user is logged in.
     */
    fun getIdUsuario(context: Context?): Int =
        AutenticacaoHelper.obterUsuario(context)?.usuarioId ?: 0

    /**
     * The stored E-goi contact id, null when none was stored.
     */
    fun getContatoIdEgoi(context: Context?) = preferencias(context).getString(CONTATO_ID_EGOI, null)

    fun adicionarContatoIdEgoi(context: Context?, contatoId: String?) {
        preferencias(context).edit().putString(CONTATO_ID_EGOI, contatoId).apply()
    }

    /**
     * The stored HubSpot contact id, null when none was stored.
     */
    fun getContatoIdHubSpot(context: Context?) = preferencias(context).getString(CONTATO_ID_HUBSPOT, null)

    fun adicionarContatoIdHubSpot(context: Context?, contatoId: String?) {
        preferencias(context).edit().putString(CONTATO_ID_HUBSPOT, contatoId).apply()
    }

    // Addresses

    /**
     * Keeps the address and makes it the selected one. An address kept with no user logged in
     * marks the addresses as pending until they are sent after login.
     */
    fun adicionarEndereco(context: Context?, endereco: Endereco) {
        val enderecos = getEnderecos(context)
        enderecos.add(endereco)
        preferencias(context).edit()
            .putString(ENDERECOS, Gson().toJson(enderecos))
            .putString(ENDERECO_SELECIONADO, Gson().toJson(endereco))
            .apply()
        if (AutenticacaoHelper.obterUsuario(context) == null) {
            setEnderecosDeslogado(context, true)
        }
    }

    fun getEnderecos(context: Context?): ArrayList<Endereco> {
        val json = preferencias(context).getString(ENDERECOS, null) ?: return arrayListOf()
        return Gson().fromJson(json, object : TypeToken<ArrayList<Endereco>>() {}.type)
    }

    /**
     * Clears the kept addresses; the selected address stays.
     */
    fun limparEnderecos(context: Context?) {
        preferencias(context).edit().remove(ENDERECOS).apply()
    }

    fun setEnderecosDeslogado(context: Context?, deslogado: Boolean) {
        preferencias(context).edit().putBoolean(ENDERECOS_DESLOGADO, deslogado).apply()
    }

    fun getEnderecosDeslogado(context: Context?): Boolean =
        preferencias(context).getBoolean(ENDERECOS_DESLOGADO, false)

    /**
     * The selected address, null when none was selected.
     */
    fun getEnderecoSelecionado(context: Context?) =
        Gson().fromJson(preferencias(context).getString(ENDERECO_SELECIONADO, null), Endereco::class.java)

    /**
     * Gives the selected address the server's id for it.
     */
    fun setEnderecoSelecionadoId(context: Context?, enderecoId: Int?) {
        val endereco: Endereco = getEnderecoSelecionado(context) ?: return
        endereco.enderecoId = enderecoId
        preferencias(context).edit().putString(ENDERECO_SELECIONADO, Gson().toJson(endereco)).apply()
    }

    // App settings and referral

    fun adicionarConfiguracapWhatsApp(context: Context?, confirmarTelefonePorWhatsApp: Boolean) {
        preferencias(context).edit().putBoolean(CONFIGURACAO_WHATSAPP, confirmarTelefonePorWhatsApp).apply()
    }

    fun adicionarValorIndiqueAmigos(context: Context?, valor: Float) {
        preferencias(context).edit().putFloat(VALOR_INDIQUE_AMIGOS, valor).apply()
    }

    fun adicionarTipoIndiqueAmigos(context: Context?, tipo: Int) {
        preferencias(context).edit().putInt(TIPO_INDIQUE_AMIGOS, tipo).apply()
    }

    fun adicionarTipoRecompensaIndicador(context: Context?, tipo: Int) {
        preferencias(context).edit().putInt(TIPO_RECOMPENSA_INDICADOR, tipo).apply()
    }

    // Ordering

    /**
     * Whether the user chose delivery rather than pickup.
     */
    fun isDelivery(context: Context?): Boolean =
        preferencias(context).getBoolean(DELIVERY, false)

    fun setDelivery(context: Context?, delivery: Boolean) {
        preferencias(context).edit().putBoolean(DELIVERY, delivery).apply()
    }

    fun setEstabelecimento(context: Context?, estabelecimento: Estabelecimento?) {
        preferencias(context).edit().putString(ESTABELECIMENTO, Gson().toJson(estabelecimento)).apply()
    }

    fun getEstabelecimento(context: Context?): Estabelecimento? =
        Gson().fromJson(preferencias(context).getString(ESTABELECIMENTO, null), Estabelecimento::class.java)
}
