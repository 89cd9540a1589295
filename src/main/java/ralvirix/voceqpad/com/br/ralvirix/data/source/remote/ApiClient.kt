/*
 * Each public method turns one endpoint into a single call: it builds the address with url (the
 * path appended to baseUrl, plus query parameters) and hands method, optional body, target class
 * and callbacks to enviar. enviar serializes the body with the shared Gson, picks the headers,
 * wraps everything in a GsonRequest and queues it. GsonRequest writes the body as UTF-8 JSON,
 * decodes the reply with the charset from its headers, and turns any decoding failure into a
 * ParseError for the error listener. The Gson instance and the queue live in the companion, so
 * every ApiClient shares them.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.source.remote

import android.content.Context
import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import java.lang.reflect.Type
import java.nio.charset.Charset
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AtualizarContatoEgoiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCupomRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.HubSpotAtualizarContatoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastrarCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastrarEnderecoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.EventoHubSpotResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.HubSpotNovoContatoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.LoginResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.NovoContatoEgoiResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterBoostsResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCarteiraResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterConfiguracoesAppResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCuponsResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEgoiIdResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEntregaResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEstabelecimentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEstabelecimentosResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterExtratoCarteiraResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterIndiqueAmigosValorResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPedidosResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPoliticasResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterStatusPagamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterSugestoesCarrinhoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUltimoCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.VerificarComandaResponse
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * Client of the app's backend (base URL from the string resource api_base_url) and of the few
 * marketing calls that carry their own URL. Every call is asynchronous: Volley parses the JSON
 * answer with Gson and delivers it, or the transport/HTTP error, on the main thread. Calls to the
 * backend carry the logged-in user's id in the UsuarioId header (0 when nobody is logged in).
 * init must run before any call.
 */
class ApiClient {

    /**
     * Holds the application context when one exists, so the client does not keep an Activity
     * alive; init sets it.
     */
    private lateinit var context: Context
    /**
     * Copy of the companion's shared queue, set by init.
     */
    private lateinit var filaRequisicoes: RequestQueue
    /**
     * url appends the path directly to this string, so any separator between them must already be
     * part of the resource value.
     */
    private lateinit var baseUrl: String

    /**
     * Reading any lateinit field before this runs throws UninitializedPropertyAccessException, so
     * every call depends on it. Calling it again re-reads the context and base URL but keeps the
     * existing queue.
     */
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
        // The first init on any instance creates the queue and stores it in fila; later inits
        // reuse it.
        filaRequisicoes = fila ?: Volley.newRequestQueue(this.context).also { fila = it }
        baseUrl = this.context.getString(R.string.api_base_url)
    }

    // Addresses, settings and marketing

    fun cadastrarEndereco(request: CadastrarEnderecoRequest, listener: Response.Listener<CadastrarEnderecoResponse>, errorListener: Response.ErrorListener) {
        // POST whose JSON body is the request object serialized by Gson.
        enviar(Request.Method.POST, url("cadastrarEndereco"), request, CadastrarEnderecoResponse::class.java, listener, errorListener)
    }

    fun obterEgoiId(listener: Response.Listener<ObterEgoiIdResponse>, errorListener: Response.ErrorListener) {
        // GET with no body and no query; the backend tells users apart only by the UsuarioId
        // header.
        enviar(Request.Method.GET, url("obterEgoiId"), null, ObterEgoiIdResponse::class.java, listener, errorListener)
    }

    fun obterConfiguracoesApp(listener: Response.Listener<ObterConfiguracoesAppResponse>, errorListener: Response.ErrorListener) {
        // Plain GET; the reply says whether the phone is confirmed by WhatsApp.
        enviar(Request.Method.GET, url("obterConfiguracoesApp"), null, ObterConfiguracoesAppResponse::class.java, listener, errorListener)
    }

    fun obterIndiqueAmigosValor(listener: Response.Listener<ObterIndiqueAmigosValorResponse>, errorListener: Response.ErrorListener) {
        // Plain GET of the referral reward values.
        enviar(Request.Method.GET, url("obterIndiqueAmigosValor"), null, ObterIndiqueAmigosValorResponse::class.java, listener, errorListener)
    }

    /**
     * PUT of the HubSpot contact at url (HttpURLConnection, which Volley uses, cannot send PATCH).
     */
    fun atualizarContatoHubSpot(url: String, request: HubSpotAtualizarContatoRequest, listener: Response.Listener<HubSpotNovoContatoResponse>, errorListener: Response.ErrorListener) {
        // Passing CABECALHO_JSON replaces the default header map, so this call to an outside
        // service carries no UsuarioId.
        enviar(Request.Method.PUT, url, request, HubSpotNovoContatoResponse::class.java, listener, errorListener, CABECALHO_JSON)
    }

    /**
     * PUT of the HubSpot association at url (contact and note are in the path).
     */
    fun eventoHubSpot(url: String, listener: Response.Listener<EventoHubSpotResponse>, errorListener: Response.ErrorListener) {
        // corpo is null, so getBody returns null and the PUT goes out with an empty body.
        enviar(Request.Method.PUT, url, null, EventoHubSpotResponse::class.java, listener, errorListener, CABECALHO_JSON)
    }

    /**
     * PUT of the E-goi contact at url; the body replaces its fields and push token.
     */
    fun removerTokenEgoi(url: String, request: AtualizarContatoEgoiRequest, listener: Response.Listener<NovoContatoEgoiResponse>, errorListener: Response.ErrorListener) {
        // Only contact_id is read from the reply, through NovoContatoEgoiResponse.
        enviar(Request.Method.PUT, url, request, NovoContatoEgoiResponse::class.java, listener, errorListener, CABECALHO_JSON)
    }

    // Account

    fun login(email: String, senha: String, listener: Response.Listener<LoginResponse>, errorListener: Response.ErrorListener) {
        // The map becomes a JSON object with the keys Email and Senha exactly as written.
        enviar(Request.Method.POST, url("login"), mapOf("Email" to email, "Senha" to senha), LoginResponse::class.java, listener, errorListener)
    }

    fun cadastroIdOneSignalUsuario(request: CadastrarIdOneSignal, listener: Response.Listener<BaseResponse>, errorListener: Response.ErrorListener) {
        // The reply is read only as a BaseResponse.
        enviar(Request.Method.POST, url("cadastroIdOneSignalUsuario"), request, BaseResponse::class.java, listener, errorListener)
    }

    fun obterPoliticas(listener: Response.Listener<ObterPoliticasResponse>, errorListener: Response.ErrorListener) {
        // Plain GET; the list holds the policies still to be accepted.
        enviar(Request.Method.GET, url("obterPoliticas"), null, ObterPoliticasResponse::class.java, listener, errorListener)
    }

    fun aceitarPolitica(aceitar: Boolean, tipo: Int, listener: Response.Listener<BaseResponse>, errorListener: Response.ErrorListener) {
        // The flags travel in the query string, not the body: aceitar true with tipo 2 gives
        // aceitar=true&tipo=2, and the POST body is empty.
        enviar(Request.Method.POST, url("aceitarPolitica", "aceitar" to aceitar, "tipo" to tipo), null, BaseResponse::class.java, listener, errorListener)
    }

    // Establishments and menus

    fun obterEstabelecimentos(listener: Response.Listener<ObterEstabelecimentosResponse>, errorListener: Response.ErrorListener) {
        // Plain GET of the listed establishments.
        enviar(Request.Method.GET, url("obterEstabelecimentos"), null, ObterEstabelecimentosResponse::class.java, listener, errorListener)
    }

    fun obterEstabelecimento(estabelecimentoId: Int, listener: Response.Listener<ObterEstabelecimentoResponse>, errorListener: Response.ErrorListener) {
        // For id 12 the address ends in obterEstabelecimento?estabelecimentoId=12.
        enviar(Request.Method.GET, url("obterEstabelecimento", "estabelecimentoId" to estabelecimentoId), null, ObterEstabelecimentoResponse::class.java, listener, errorListener)
    }

    /**
     * Every argument becomes a query parameter; appendQueryParameter percent-encodes endereco and
     * cep.
     */
    fun setObterSugestoesCarrinho(endereco: String, estabelecimentoId: Int, clienteId: Int, cep: String, numero: String, latitude: Double, longitude: Double,
                                  listener: Response.Listener<ObterSugestoesCarrinhoResponse>, errorListener: Response.ErrorListener) {
        // Doubles go through toString, so a latitude of -23.5 is sent as -23.5.
        enviar(Request.Method.GET, url("setObterSugestoesCarrinho", "endereco" to endereco, "estabelecimentoId" to estabelecimentoId, "clienteId" to clienteId,
            "cep" to cep, "numero" to numero, "latitude" to latitude, "longitude" to longitude), null, ObterSugestoesCarrinhoResponse::class.java, listener, errorListener)
    }

    fun obterEntrega(estabelecimentoId: Int, listener: Response.Listener<ObterEntregaResponse>, errorListener: Response.ErrorListener) {
        // GET of the delivery-address texts and fields for one establishment.
        enviar(Request.Method.GET, url("obterEntrega", "estabelecimentoId" to estabelecimentoId), null, ObterEntregaResponse::class.java, listener, errorListener)
    }

    fun obterAgendamentos(estabelecimentoId: Int, modalidadeRetiradaId: Int, listener: Response.Listener<Agendamento>, errorListener: Response.ErrorListener) {
        // The reply is parsed straight into Agendamento, with no BaseResponse wrapper.
        enviar(Request.Method.GET, url("obterAgendamentos", "estabelecimentoId" to estabelecimentoId, "modalidadeRetiradaId" to modalidadeRetiradaId), null, Agendamento::class.java, listener, errorListener)
    }

    // Cards, wallet and loyalty

    fun obterCartoes(estabelecimentoId: Int, isDelivery: Boolean, isEmporioDelivery: Boolean, listener: Response.Listener<ObterCartoesResponse>, errorListener: Response.ErrorListener) {
        // Booleans are sent as the words true or false.
        enviar(Request.Method.GET, url("obterCartoes", "estabelecimentoId" to estabelecimentoId, "isDelivery" to isDelivery, "isEmporioDelivery" to isEmporioDelivery), null, ObterCartoesResponse::class.java, listener, errorListener)
    }

    fun excluirCartao(cartaoId: Int, listener: Response.Listener<BaseResponse>, errorListener: Response.ErrorListener) {
        // POST with the card id in the query string and no body.
        enviar(Request.Method.POST, url("excluirCartao", "cartaoId" to cartaoId), null, BaseResponse::class.java, listener, errorListener)
    }

    fun loadExtrato(listener: Response.Listener<ObterExtratoCarteiraResponse?>, errorListener: Response.ErrorListener) {
        // Gson returns null for an empty reply body, and this listener type admits that null.
        enviar(Request.Method.GET, url("loadExtrato"), null, ObterExtratoCarteiraResponse::class.java, listener, errorListener)
    }

    fun obterCarteira(listener: Response.Listener<ObterCarteiraResponse>, errorListener: Response.ErrorListener) {
        // Plain GET of the wallet.
        enviar(Request.Method.GET, url("obterCarteira"), null, ObterCarteiraResponse::class.java, listener, errorListener)
    }

    fun obterBoosts(listener: Response.Listener<ObterBoostsResponse>, errorListener: Response.ErrorListener) {
        // Plain GET of the boost stages and the user's points.
        enviar(Request.Method.GET, url("obterBoosts"), null, ObterBoostsResponse::class.java, listener, errorListener)
    }

    // Coupons

    fun obterUltimoCupom(estabelecimentoId: Int, listener: Response.Listener<ObterUltimoCupomResponse?>, errorListener: Response.ErrorListener) {
        // Nullable listener, as in loadExtrato: an empty body reaches it as null.
        enviar(Request.Method.GET, url("obterUltimoCupom", "estabelecimentoId" to estabelecimentoId), null, ObterUltimoCupomResponse::class.java, listener, errorListener)
    }

    fun cadastrarCupom(request: CadastrarCupomRequest, listener: Response.Listener<CadastrarCupomResponse>, errorListener: Response.ErrorListener) {
        // POST of the coupon data as the JSON body.
        enviar(Request.Method.POST, url("cadastrarCupom"), request, CadastrarCupomResponse::class.java, listener, errorListener)
    }

    fun obterCupom(cupomId: Int, listener: Response.Listener<ObterCupomResponse>, errorListener: Response.ErrorListener) {
        // The coupon id goes in the query, for example cupomId=7.
        enviar(Request.Method.GET, url("obterCupom", "cupomId" to cupomId), null, ObterCupomResponse::class.java, listener, errorListener)
    }

    fun obterCupons(listener: Response.Listener<ObterCuponsResponse>, errorListener: Response.ErrorListener) {
        // Plain GET of all the user's coupons.
        enviar(Request.Method.GET, url("obterCupons"), null, ObterCuponsResponse::class.java, listener, errorListener)
    }

    // Orders and payment

    fun adicionarPedido(request: AdicionarPedidoRequest, listener: Response.Listener<PedidoResponse>, errorListener: Response.ErrorListener) {
        // The reply is parsed into PedidoResponse, so any key it lacks keeps that class's default.
        enviar(Request.Method.POST, url("adicionarPedido"), request, PedidoResponse::class.java, listener, errorListener)
    }

    /**
     * A page (from 1) of the user's orders.
     */
    fun obterPedidos(pagina: Int, listener: Response.Listener<ObterPedidosResponse>, errorListener: Response.ErrorListener) {
        // The first page is pagina=1.
        enviar(Request.Method.GET, url("obterPedidos", "pagina" to pagina), null, ObterPedidosResponse::class.java, listener, errorListener)
    }

    fun obterStatusVisaCheckout(comandaBalcaoId: Int, listener: Response.Listener<ObterStatusPagamentoResponse>, errorListener: Response.ErrorListener) {
        // GET that polls one order's payment status by its comanda id.
        enviar(Request.Method.GET, url("obterStatusVisaCheckout", "comandaBalcaoId" to comandaBalcaoId), null, ObterStatusPagamentoResponse::class.java, listener, errorListener)
    }

    /**
     * Status of the user's latest order at the Alelo gateway.
     */
    fun obterStatusAlelo(listener: Response.Listener<ObterStatusPagamentoResponse>, errorListener: Response.ErrorListener) {
        // Takes no order id; the backend picks the latest order from UsuarioId.
        enviar(Request.Method.GET, url("obterStatusAlelo"), null, ObterStatusPagamentoResponse::class.java, listener, errorListener)
    }

    /**
     * Status of the user's latest order at the Ticket gateway.
     */
    fun obterStatusTicket(listener: Response.Listener<ObterStatusPagamentoResponse>, errorListener: Response.ErrorListener) {
        // Same shape as obterStatusAlelo, for another gateway.
        enviar(Request.Method.GET, url("obterStatusTicket"), null, ObterStatusPagamentoResponse::class.java, listener, errorListener)
    }

    /**
     * Status of the user's latest order at the card gateway.
     */
    fun obterStatusAlpe(listener: Response.Listener<ObterStatusPagamentoResponse>, errorListener: Response.ErrorListener) {
        // Same shape as obterStatusAlelo, for another gateway.
        enviar(Request.Method.GET, url("obterStatusAlpe"), null, ObterStatusPagamentoResponse::class.java, listener, errorListener)
    }

    fun verificarComanda(comanda: Int, listener: Response.Listener<VerificarComandaResponse>, errorListener: Response.ErrorListener) {
        // The reply carries only whether the order has been integrated.
        enviar(Request.Method.GET, url("verificarComanda", "comanda" to comanda), null, VerificarComandaResponse::class.java, listener, errorListener)
    }

    fun enviarErroMundiPagg(request: MundiPaggiLogErroRequest, listener: Response.Listener<BaseResponse>, errorListener: Response.ErrorListener) {
        // POST of the gateway error details as the JSON body.
        enviar(Request.Method.POST, url("enviarErroMundiPagg"), request, BaseResponse::class.java, listener, errorListener)
    }

    /**
     * Adds the pairs in the order given. For example, url("obterCupom", "cupomId" to 7) gives
     * baseUrl followed by obterCupom?cupomId=7.
     */
    private fun url(caminho: String, vararg parametros: Pair<String, Any?>): String {
        val builder = Uri.parse(baseUrl + caminho).buildUpon()
        // A null value still adds the key, with an empty value, for example x=.
        parametros.forEach { builder.appendQueryParameter(it.first, it.second?.toString() ?: "") }
        return builder.build().toString()
    }

    /**
     * Backend calls (those under baseUrl) carry the user's id; the others only the JSON content type.
     */
    private fun <T> enviar(metodo: Int, url: String, corpo: Any?, tipo: Class<*>, listener: Response.Listener<T>,
                           errorListener: Response.ErrorListener,
                           cabecalhos: Map<String, String> = mapOf("UsuarioId" to SharedLocalBD.getIdUsuario(context).toString())) {
        // A null corpo means no body. The default cabecalhos is evaluated on each call, so
        // UsuarioId is the id stored at that moment. Nothing checks that tipo matches the
        // listener's T, so each public method must keep the two paired.
        val request = GsonRequest(metodo, url, corpo?.let { gson.toJson(it) }, tipo, cabecalhos, listener, errorListener)
        // Answers are per user, so none is served from Volley's cache.
        request.setShouldCache(false)
        // Volley runs the request on its own threads, so enviar returns at once and the reply
        // comes later.
        filaRequisicoes.add(request)
    }

    /**
     * Sends corpo as JSON and parses the answer into tipo.
     */
    private class GsonRequest<T>(
        metodo: Int,
        url: String,
        private val corpo: String?,
        private val tipo: Class<*>,
        private val cabecalhos: Map<String, String>,
        private val listener: Response.Listener<T>,
        errorListener: Response.ErrorListener
    ) : Request<T>(metodo, url, errorListener) {

        /**
         * Replaces Volley's empty default headers with the map chosen in enviar.
         */
        override fun getHeaders(): Map<String, String> = cabecalhos

        /**
         * Declared for every request, GETs without a body included.
         */
        override fun getBodyContentType(): String = "application/json"

        /**
         * Null for bodyless calls, so Volley writes no body; otherwise the UTF-8 bytes of the
         * JSON.
         */
        override fun getBody(): ByteArray? = corpo?.toByteArray(Charsets.UTF_8)

        /**
         * Runs on a Volley worker thread, before delivery to the main thread.
         */
        override fun parseNetworkResponse(response: NetworkResponse): Response<T> =
            try {
                // Uses the charset named in Content-Type, or UTF-8 when none is given.
                val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
                // A raw Class is handed to Gson, so no generic type arguments reach it, and
                // fromJson casts to T unchecked.
                val tipoJson: Type = tipo
                // The cache headers are parsed, but setShouldCache(false) in enviar keeps the
                // reply from being stored.
                Response.success(gson.fromJson<T>(json, tipoJson), HttpHeaderParser.parseCacheHeaders(response))
            } catch (e: Exception) {
                // Any failure here, such as an unknown charset name or malformed JSON, reaches the
                // errorListener as a ParseError that wraps the cause.
                Response.error(ParseError(e))
            }

        override fun deliverResponse(response: T) {
            // A null parse result, as from an empty body, reaches the listener as null.
            listener.onResponse(response)
        }
    }

    /**
     * Shared by every ApiClient instance.
     */
    companion object {
        /**
         * Used for outside services; it replaces the default map, so those calls send no
         * UsuarioId.
         */
        private val CABECALHO_JSON = mapOf("Content-Type" to "application/json")
        /**
         * Gson instances are thread-safe, so enviar on the main thread and GsonRequest on worker
         * threads can share this one.
         */
        private val gson = Gson()

        /** One queue, and so one set of dispatcher threads, for every ApiClient of the app. */
        private var fila: RequestQueue? = null
    }
}
