/*
 * Keeps the signed-in user, their addresses and app settings in step with the app backend and with
 * the E-goi and HubSpot contact APIs. obterContatoEgoiId and criarContatoHubSpot create or match
 * the remote contacts and store their ids in SharedLocalBD. The update, cart, order and event
 * methods later read those ids back, so a contact must be created before they are called. Some
 * requests go through ApiClient callbacks and others are posted directly with Fuel and Gson. Every
 * reply arrives asynchronously, and errors are printed or ignored, never sent back to the view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import android.content.Context
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.ContatoEcommerceBase
import ralvirix.voceqpad.com.br.ralvirix.data.model.ContatoEcommerceEgoi
import ralvirix.voceqpad.com.br.ralvirix.data.model.ContatoEgoi
import ralvirix.voceqpad.com.br.ralvirix.data.model.EgoiToken
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.ExtrasEgoi
import ralvirix.voceqpad.com.br.ralvirix.data.model.HubSpotAtualizarContatoProperties
import ralvirix.voceqpad.com.br.ralvirix.data.model.HubSpotNovaCompraProperties
import ralvirix.voceqpad.com.br.ralvirix.data.model.HubSpotNovoContatoProperties
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoEgoi
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AtualizarContatoEgoiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CriarContatoEgoiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EcommerceEgoiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.HubSpotAtualizarContatoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.HubSpotNovaCompraRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.HubSpotNovaContatoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.OrderEgoiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ContatoEgoiBaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.HubSpotNovaCompraResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.HubSpotNovoContatoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.NovoContatoEgoiResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.stringToDateEgoi

/**
 * Implements BaseContract.UserActionsListener and needs no view calls. Both context and view may
 * be null, but every method that unwraps context with !! needs it set when called.
 */
class BasePresenter(context: Context?, view: BaseContract.UserView?, private val apiClient: ApiClient)
    : BaseContract.UserActionsListener<BaseContract.UserView> {
    /**
     * Mutable so the owner can swap it. SharedLocalBD and AutenticacaoHelper read all their stored
     * state through it.
     */
    var context = context
    override var view = view

    private val BASE_URL_EGOI = "https://api.egoiapp.com/"
    private val BASE_URL_HUBSPOT = "https://api.hubapi.com/"
    /**
     * Same list path as EDITAR_CONTATO_EGOI, but without the trailing slash, because creation
     * posts to the collection.
     */
    private val NOVO_CONTATO_EGOI = "lists/1/contacts"
    private val ATUALIZAR_CONTATO_HUBSPOT = "crm/v3/objects/contacts/"
    private val NOVO_CONTATO_HUBSPOT = "crm/v3/objects/contacts"
    /**
     * The trailing slash lets the stored E-goi contact id be appended directly to form the edit
     * URL.
     */
    private val EDITAR_CONTATO_EGOI = "lists/1/contacts/"
    /**
     * Filled by eventosEgoi in order: %d takes the goal type, clientid takes an empty session,
     * subscriber takes the stored contact id, and url is left empty.
     */
    private val EVENTOS_EGOI =
        "https://egoimmerce.e-goi.com/collect?idgoal=%d&clientid=%s&listid=1&subscriber=%s&campaign=&rec=1&h=14&m=55&s=55&url=%s";

    /**
     * The first %s is the HubSpot contact id and the second is the value passed to eventosHubSpot
     * as tipo.
     */
    private val EVENTOS_HUBSPOT =
        "crm/v4/objects/Contact/%s/associations/default/note/%s";
    private val ECOMMERCE_HUBSPOT =
        "crm/v3/objects/deals";
    /**
     * Appended to BASE_URL_EGOI by cartEgoi, while ORDER_EGOI is appended by orderEgoi.
     */
    private val ECOMMERCE_EGOI = "/carts";
    private val ORDER_EGOI = "/orders";
    private val CONTENT_TYPE = "application/json"

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Uploads addresses saved while signed out. Only a successful reply clears them, resets the
     * signed-out flag and moves the selection to server ids. A failure leaves everything in place
     * for another try.
     */
    override fun enviarEnderecosPendentes(enderecos: ArrayList<Endereco>) {
        val request = CadastrarEnderecoRequest(enderecos)
        apiClient.cadastrarEndereco(
            request,
            {
                if (it.sucesso) {
                    SharedLocalBD.limparEnderecos(context)
                    SharedLocalBD.setEnderecosDeslogado(context, false)
                    // This selection, read before remapping, supplies the idLocal used to find the
                    // matching server address.
                    val sel = SharedLocalBD.getEnderecoSelecionado(context)
                    // With no list returned, the server's delivery address becomes the selection.
                    if (it.enderecos.isNullOrEmpty()) {
                        SharedLocalBD.setEnderecoSelecionadoId(context, it.enderecoDeliveryId)
                    }else {
                        // the selected local address keeps its selection under the id the server gave it
                        var endereco = it.enderecoDeliveryId
                        for (item in it.enderecos) {
                            // A null idLocal on either side never matches. For example, a selected
                            // idLocal 3 and a returned item {idLocal 3, enderecoId 42} select 42.
                            if (item.idLocal  != null && sel.idLocal  != null  && item.idLocal == sel.idLocal) {
                                // A matched item without an enderecoId falls back to the delivery
                                // address id.
                                endereco  = item.enderecoId  ?: it.enderecoDeliveryId
                                break
                            }
                        }
                        SharedLocalBD.setEnderecoSelecionadoId(context, endereco)
                    }
                }
            },
            {

            }
        )

    }

    /**
     * Picks the E-goi action. A signed-out user always gets a fresh contact. When signed in, the
     * backend's egoiPlayerId is compared with the locally stored contact id. An empty player id
     * leads to create when there is no local id, or to update when there is one.
     */
    override fun obterContatoEgoiId() {
        if (AutenticacaoHelper.obterUsuario(context!!) != null) {
            apiClient.obterEgoiId(
                {
                    if (it.sucesso) {

                        val egoiToken = it.egoiPlayerId
                        val contatoIdEgoi = SharedLocalBD.getContatoIdEgoi(context)
                        if (egoiToken.isNullOrEmpty()) {
                            if (contatoIdEgoi.isNullOrEmpty()) {
                                criarContatoEgoi()
                            } else {
                                atualizarContatoEgoi()
                            }
                        } else {
                            // Equal ids mean the stored contact is current. Otherwise the stored
                            // contact is retired and replaced by the backend's id, through
                            // removerTokenContatoEgoi.
                            if (contatoIdEgoi == egoiToken) {
                                atualizarContatoEgoi()
                            } else {
                                removerTokenContatoEgoi(egoiToken)
                            }
                        }
                    }
                },
                {

                }
            )
        } else {
            criarContatoEgoi()
        }
    }

    /**
     * Stores the WhatsApp phone-confirmation flag only when the reply succeeds and carries
     * validarTelefone. A null flag is saved as false.
     */
    override fun loadConfiguracoesApp() {
        apiClient.obterConfiguracoesApp(
            {
                if (it.sucesso) {
                    if (it.validarTelefone != null) {
                        System.out.print("Ok")
                        SharedLocalBD.adicionarConfiguracapWhatsApp(
                            context,
                            it.validarTelefone!!.confirmarTelefonePorWhatsApp ?: false
                        )
                    }
                }
            },
            {
            }
        )
    }

    /**
     * Builds the E-goi contact payload: status "active" and a single token entry holding the
     * Firebase token. Personal fields and user_id_vqp are filled only for a signed-in user. So
     * user_id_vqp staying null marks an anonymous contact, and the create and update methods check
     * it before adding extras.
     */
    fun contatoEgoi(): ContatoEgoi {
        var token = EgoiToken("", SharedLocalBD.getFirebaseToken(context!!))
        var tokens: ArrayList<EgoiToken> = arrayListOf()
        tokens.add(token)
        var cont = ContatoEgoi("active", null, null, null, null, null, null, tokens)
        var usuario = AutenticacaoHelper.obterUsuario(context!!)
        if (usuario != null) {
            // A missing birth date is passed on as "".
            cont.birth_date = stringToDateEgoi(usuario.dataNascimento ?: "")
            cont.email = usuario.email
            cont.first_name = usuario.nome
            cont.last_name =
                usuario.sobreNome
            cont.phone = getPhone(usuario.telefone)
            // One normalized number feeds both phone fields.
            cont.cellphone = cont.phone
            cont.user_id_vqp = SharedLocalBD.getIdUsuario(context!!).toString()
        }
        return cont
    }

    /**
     * Builds the payload that marks a retired contact. Its token joins the current Firebase token,
     * "antigo" and the new id, so "abc" and "xyz" give "abcantigoxyz". Its names are fixed
     * placeholders.
     */
    fun contatoEgoiNovoToken(novoToken: String): ContatoEgoi {
        var token = EgoiToken("", SharedLocalBD.getFirebaseToken(context!!) + "antigo" +novoToken)
        var tokens: ArrayList<EgoiToken> = arrayListOf()
        tokens.add(token)
        var cont = ContatoEgoi("active", null, null, null, null, null, null, tokens)
        cont.first_name = "Usuario Nao Usado"
        cont.last_name =
            "Antigo"
        return cont
    }

    /**
     * Normalizes a phone number to country-code-dash form. "+55 11 98765-4321" becomes
     * "5511987654321", then "55-11987654321". "11 9999-0000" becomes "55-1199990000". Digits that
     * already begin with 55 are taken as carrying the code, and null or empty input gives "".
     */
    private fun getPhone(number: String?): String {
        var result = ""
        var number1 = number
        if (!number1.isNullOrEmpty()) {
            number1 = number1.replace("+", "").replace(" ", "")
                .replace("-", "")
            if (number1.startsWith("55")) {
                result = number1.substring(0, 2) + "-" + number1.substring(2)
            } else {
                result = "55-" + number1;
            }
        }

        return result;
    }

    /**
     * Posts a new HubSpot contact. Signed-out users get placeholder values and a "DESLOGADO"
     * status. A successful reply stores the returned id, which atualizarContatoHubSpot,
     * cartHubSpot and eventosHubSpot read later.
     */
    override fun criarContatoHubSpot(cadastro: Boolean) {
        var usuario = AutenticacaoHelper.obterUsuario(context!!)
        var token = SharedLocalBD.getDeviceToken(context!!)
        var strDate = ""
        var data_nascimento: String = ""
        // The current local time is formatted, parsed back and cut to a date, which gives today's
        // local calendar day.
        val today: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date());
        strDate = today
        val dateMilis =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(today).toInstant().atZone(
                ZoneId.systemDefault()
            ).toLocalDate()
        // That day at midnight, read as UTC, gives a whole multiple of 86,400,000 ms, the
        // day-granular form used for lastDate.
        val lastDate = LocalDateTime.of(dateMilis.year, dateMilis.monthValue, dateMilis.dayOfMonth, 0, 0, 0).toInstant(
            ZoneOffset.UTC).toEpochMilli()
        var properties = HubSpotNovoContatoProperties(
            "",
            "DESLOGADO",
            "",
            "VQP",
            "",
            "",
            "",
            token,
            strDate,
            "",
            null, lastDate
        )
        if (usuario != null) {
            properties.email = usuario.email ?: ""
            properties.email_vcqp = usuario.email ?: ""
            properties.firstname = usuario.nome ?: ""
            properties.cpf = usuario.cpf ?: ""
            properties.lastname =
                usuario.sobreNome ?: ""
            properties.phone = usuario.telefone ?: ""
            data_nascimento = usuario.dataNascimento ?: ""
            properties.date_of_birth = data_nascimento

            val inputFormat1 = SimpleDateFormat("dd/MM/yyyy")
            inputFormat1.setTimeZone(TimeZone.getDefault())
            var outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
            outputFormat.timeZone = TimeZone.getDefault()
            // dataNascimento must be dd/MM/yyyy; anything else, including the "" fallback, leaves
            // the formatted date out. The instant of local midnight is written in local time, and
            // only its leading yyyy-MM-dd is parsed back, since SimpleDateFormat ignores trailing text.
            try {
                var dataIso = outputFormat.format(inputFormat1.parse( properties.date_of_birth))
                var dia = SimpleDateFormat("yyyy-MM-dd").parse(dataIso).toInstant().atZone(
                    ZoneId.systemDefault()
                ).toLocalDate()
                // Same midnight-in-UTC conversion as lastDate, applied to the birth date.
                val dt = LocalDateTime.of(dia.year, dia.monthValue, dia.dayOfMonth, 0, 0, 0).toInstant(
                    ZoneOffset.UTC).toEpochMilli()
                properties.data_nascimento_formatada = dt
            } catch (e: ParseException) {
            }
            properties.vqp_user_id = usuario.usuarioId.toString()
            // external_user_id is set only during signup, and only when AppEnum.LaGuapa's value
            // renders as "37".
            if (AppEnum.LaGuapa.value.toString() == "37" &&  cadastro) {
                properties.external_user_id = usuario.email ?: ""
            }
        }else  if(!cadastro) {
            if (AppEnum.LaGuapa.value.toString() == "37"){
                return
            }
        }
        var corpo = HubSpotNovaContatoRequest(properties)
        val form = Gson().toJson(corpo)
        // Posted directly with Fuel rather than through ApiClient. The Gson body is sent as JSON.
        var request = (BASE_URL_HUBSPOT + NOVO_CONTATO_HUBSPOT)
            .httpPost()
            .header(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer YOUR_HUBSPOT_ACCESS_TOKEN"
            )

        request.jsonBody(form)
            .responseObject(HubSpotNovoContatoResponse.Deserializer()) { req, res, result ->
                if (res.statusCode == 200 || res.statusCode == 201) {
                    result.get()?.let {
                        SharedLocalBD.adicionarContatoIdHubSpot(
                            context,
                            it.id
                        )
                    }
                } else {
                    // component2() is the Fuel error. Its text is printed with the exception class
                    // prefix stripped.
                    var err =
                        result.component2()!!.exception.toString()
                            .replace("com.github.kittinunf.fuel.core.HttpException: ", "")
                    System.out.print(err)
                }
            }
    }

    /**
     * Updates the stored HubSpot contact with the signed-in user's fields, and does nothing when
     * signed out. The contact id comes from criarContatoHubSpot, so that call must have succeeded
     * first.
     */
    override fun atualizarContatoHubSpot() {
        var usuario = AutenticacaoHelper.obterUsuario(context!!)
        var token = SharedLocalBD.getDeviceToken(context!!)
        if (usuario != null) {
            val inputFormat1 = SimpleDateFormat("dd/MM/yyyy");
            inputFormat1.setTimeZone(TimeZone.getDefault())
            val inputDateStr = usuario.dataNascimento ?: ""
            // A birth date that is not dd/MM/yyyy leaves dt null, and the update sends none.
            var dt: Long? = null
            try {
                val date:Date
                date = inputFormat1.parse( inputDateStr);
                val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                outputFormat.timeZone = TimeZone.getDefault();
                val dataIso = outputFormat.format(date);
                val dia = SimpleDateFormat("yyyy-MM-dd").parse(dataIso).toInstant().atZone(
                    ZoneId.systemDefault()
                ).toLocalDate()
                dt = LocalDateTime.of(dia.year, dia.monthValue, dia.dayOfMonth, 0, 0, 0).toInstant(
                    ZoneOffset.UTC).toEpochMilli()
            } catch (e: ParseException) {
            }

            // Under the "37" value, the email takes the place of the device token in the token
            // property.
            if (AppEnum.LaGuapa.value.toString() == "37") {
                token = usuario.email ?: ""
            }

            val properties = HubSpotAtualizarContatoProperties(
                usuario.email ?: "",
                usuario.nome ?: "",
                usuario.sobreNome
                    ?: "",
                usuario.cpf ?: "",
                usuario.telefone ?: "",
                usuario.dataNascimento ?: "",
                usuario.usuarioId.toString(),
                token,
                usuario.email ?: "",
                dt
            )
            var corpo = HubSpotAtualizarContatoRequest(properties)
            var contatoId = SharedLocalBD.getContatoIdHubSpot(this.context)
            var url = BASE_URL_HUBSPOT + ATUALIZAR_CONTATO_HUBSPOT + contatoId
            apiClient.atualizarContatoHubSpot(url, corpo,
                {
                    if (!it.id.isNullOrEmpty()) {
                        System.out.print("cadastro ok")
                    }
                }, {
                    System.out.print("erroo")
                })
        }
    }

    override fun cartHubSpot(
        comanda: String,
        total: Double,
        produtos: List<PedidoItem>
    ) {

        var prods = arrayListOf<ProdutoEgoi>()
        produtos.forEach {
            prods.add(
                ProdutoEgoi(
                    it.produtoId.toString(),
                    it.produto ?: "",
                    it.descricao ?: "",
                    it.valor,
                    it.valor
                )
            )
        }
        var contatoId = SharedLocalBD.getContatoIdHubSpot(this.context)
        // Local time in dd/MM/yyyy HH:mm:ss, sent as the deal's date text.
        val currentDate: String = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())
        // The total goes as Double.toString text, for example 59.9 as "59.9", along with the
        // comanda and the stored contact id.
        var cart = HubSpotNovaCompraProperties(
            total.toString(), currentDate, comanda,
            "default", contatoId
        )

        var corpo = HubSpotNovaCompraRequest(cart)
        val form = Gson().toJson(corpo)
        var request = (BASE_URL_HUBSPOT + ECOMMERCE_HUBSPOT)
            .httpPost()
            .header(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer YOUR_HUBSPOT_ACCESS_TOKEN"
            )

        // The reply is parsed but ignored, so a failed post is silent.
        request.jsonBody(form)
            .responseObject(HubSpotNovaCompraResponse.Deserializer()) { _, _, _ -> }
    }

    /**
     * Associates a HubSpot note, identified by tipo, with the stored contact. Contact "101" and
     * tipo "7" give ".../Contact/101/associations/default/note/7". It returns early while no
     * contact id is stored.
     */
    override fun eventosHubSpot(tipo: String) {
        var url = BASE_URL_HUBSPOT + EVENTOS_HUBSPOT
        var contatoId = SharedLocalBD.getContatoIdHubSpot(this.context)
        if (contatoId.isNullOrEmpty()) {
            return
        }
        val url1 = String.format(url, contatoId, tipo)
        apiClient.eventoHubSpot(url1,
                {
                    if (it.status == "COMPLETE") {
                        System.out.print("cadastro evento ok")
                    } else {
                        System.out.print("cadastro evento nok")
                    }
                }, {
            System.out.print("erroo")
        })
    }

    /**
     * Posts a new E-goi contact from contatoEgoi() and stores the returned contact_id, which later
     * update, cart, order and event calls use.
     */
    override fun criarContatoEgoi() {
        var contato = contatoEgoi()
        var extra: ExtrasEgoi? = null
        var listaExtras: ArrayList<ExtrasEgoi>? = null
        if (!contato.user_id_vqp.isNullOrEmpty()) {
            // The extra-field id comes from a string resource parsed as Int. It falls back to "0"
            // when context is null, and a non-numeric resource makes toInt throw.
            extra = ExtrasEgoi(
                (context?.getString(R.string.user_id_vqp_egoi) ?: "0").toInt(),
                SharedLocalBD.getIdUsuario(context!!).toString()
            )
            listaExtras = arrayListOf<ExtrasEgoi>()
            listaExtras.add(extra)
        }
        var corpo = CriarContatoEgoiRequest(contato, listaExtras)
        val form = Gson().toJson(corpo)
        (BASE_URL_EGOI + NOVO_CONTATO_EGOI)
            .httpPost()
            .header("Content-Type" to "application/json", "Apikey" to "")
            .jsonBody(form)
            .responseObject(NovoContatoEgoiResponse.Deserializer()) { req, res, result ->
                if (res.statusCode == 200 || res.statusCode == 201) {
                    result.get()?.let {
                        SharedLocalBD.adicionarContatoIdEgoi(
                            context,
                            it.contact_id
                        )
                    }
                } else {
                    var err =
                        result.component2()!!.exception.toString()
                            .replace("com.github.kittinunf.fuel.core.HttpException: ", "")
                    System.out.print(err)
                }
            }
    }

    /**
     * Runs after the old contact is retired. It stores novoContatoId as the E-goi id first, so the
     * URL built next addresses that contact. It then sends the current user payload with extra
     * field 5 holding the user id.
     */
    fun substituirContatoEgoi(novoContatoId: String){
        SharedLocalBD.adicionarContatoIdEgoi(context, novoContatoId)
        val contatoIdEgoi = SharedLocalBD.getContatoIdEgoi(context!!)
        var contato = contatoEgoi()
        var extra: ExtrasEgoi? = null
        var listaExtras: ArrayList<ExtrasEgoi>? = null
        if (!contato.user_id_vqp.isNullOrEmpty()) {
            extra = ExtrasEgoi(
                5,
                SharedLocalBD.getIdUsuario(context!!).toString()
            )
            listaExtras = arrayListOf<ExtrasEgoi>()
            listaExtras.add(extra)
        }
        var obj = AtualizarContatoEgoiRequest(contato, listaExtras)
        var url = BASE_URL_EGOI + EDITAR_CONTATO_EGOI + contatoIdEgoi
        apiClient.removerTokenEgoi(url, obj,
            {
                if (!it.contact_id.isNullOrEmpty()) {
                    System.out.print("cadastro ok")
                }
            }, {
                System.out.print("erroo")
            })
    }

    /**
     * Must run before substituirContatoEgoi. The URL is built from the stored id, which is still
     * the old contact here, and the old contact is overwritten with the retired-contact payload.
     * Only a reply with a contact_id goes on to switch the stored id to novoToken.
     */
    fun removerTokenContatoEgoi(novoToken: String) {
        val contatoIdEgoi = SharedLocalBD.getContatoIdEgoi(context!!)
        var obj = AtualizarContatoEgoiRequest(contatoEgoiNovoToken(novoToken))
        var url = BASE_URL_EGOI + EDITAR_CONTATO_EGOI +  contatoIdEgoi
        apiClient.removerTokenEgoi(url, obj,
                {
                    if (!it.contact_id.isNullOrEmpty()) {
                        substituirContatoEgoi(novoToken);
                    }
                }, {
            System.out.print("erroo")
        })
    }

    /**
     * Overwrites the stored E-goi contact with the current payload through the same ApiClient edit
     * call. Extra field 5 is attached whenever user_id_vqp is non-null.
     */
    override fun atualizarContatoEgoi() {
        val contatoIdEgoi = SharedLocalBD.getContatoIdEgoi(context!!)
        var contato = contatoEgoi()
        var extra: ExtrasEgoi? = null
        var listaExtras: ArrayList<ExtrasEgoi>? = null
        if (contato.user_id_vqp != null) {
            extra = ExtrasEgoi(
                5,
                SharedLocalBD.getIdUsuario(context!!).toString()
            )
            listaExtras = arrayListOf<ExtrasEgoi>()
            listaExtras.add(extra)
        }
        var obj = AtualizarContatoEgoiRequest(contato, listaExtras)
        var url = BASE_URL_EGOI + EDITAR_CONTATO_EGOI +  contatoIdEgoi
        apiClient.removerTokenEgoi(url, obj,
                {
                    if (!it.contact_id.isNullOrEmpty()) {
                        System.out.print("okk")
                    }
                }, {
            System.out.print("erroo")
        })
    }

    /**
     * Posts a cart to E-goi. Each item gives its price as both price fields, and a null produtoId
     * becomes "0". The session is the local user id, and the stored E-goi contact id must exist,
     * since !! throws without it.
     */
    override fun cartEgoi(total: Double, produtos: ArrayList<PedidoItemViewModel>) {
        var prods = arrayListOf<ProdutoEgoi>()
        produtos.forEach {
            prods.add(
                ProdutoEgoi(
                    (it.produtoId ?: 0).toString(),
                    it.produtoNome ?: "",
                    it.descricao ?: "",
                    it.preco,
                    it.preco
                )
            )
        }
        var session = SharedLocalBD.getIdUsuario(context).toString()
        var contatoegoiId = SharedLocalBD.getContatoIdEgoi(context!!)
        var contato = ContatoEcommerceEgoi(contatoegoiId!!)
        val contato1 = ContatoEcommerceBase(contato)

        var cart = EcommerceEgoiRequest(
            session, total,
            contato1, prods
        )

        // The cart is serialized whole by Gson, and the reply is discarded.
        val form = Gson().toJson(cart)
        var request = (BASE_URL_EGOI + ECOMMERCE_EGOI)
            .httpPost()
            .header(
                "Content-Type" to CONTENT_TYPE,
                "Apikey" to ""
            )

        request.jsonBody(form)
            .responseObject(ContatoEgoiBaseResponse.Deserializer()) { _, _, _ -> }
    }

    /**
     * Same as cartEgoi for a placed order, with the comanda as order reference and PedidoItem
     * values as prices. It shares the same need for a stored E-goi contact id.
     */
    override fun orderEgoi(comanda: String, total: Double, produtos: List<PedidoItem>) {
        var prods = arrayListOf<ProdutoEgoi>()
        produtos.forEach {
            prods.add(
                ProdutoEgoi(
                    it.produtoId.toString(),
                    it.produto ?: "",
                    it.descricao ?: "",
                    it.valor,
                    it.valor
                )
            )
        }

        var session = SharedLocalBD.getIdUsuario(context).toString()
        var contatoegoiId = SharedLocalBD.getContatoIdEgoi(context!!)
        var contato = ContatoEcommerceEgoi(contatoegoiId!!)
        val contato1 = ContatoEcommerceBase(contato)

        var cart = OrderEgoiRequest(
            session, comanda, total,
            contato1, prods
        )

        val form = Gson().toJson(cart)
        var request = (BASE_URL_EGOI + ORDER_EGOI)
            .httpPost()
            .header(
                "Content-Type" to CONTENT_TYPE,
                "Apikey" to ""
            )

        request.jsonBody(form)
            .responseObject(ContatoEgoiBaseResponse.Deserializer()) { _, _, _ -> }
    }

    /**
     * Fires a tracking GET and ignores the reply. tipo 3 with contact "abc" gives
     * idgoal=3&clientid=&listid=1&subscriber=abc, with the trailing url left empty.
     */
    override fun eventosEgoi(tipo: Int) {
        var contatoegoiId = SharedLocalBD.getContatoIdEgoi(context)
        var session = ""
        val url1 = String.format(EVENTOS_EGOI, tipo, session, contatoegoiId, "")
        url1.httpGet()
            .header(
                "Content-Type" to CONTENT_TYPE,
                "Apikey" to "", "Referer" to ""
            )
            .response { _, _, _ -> }

    }

    /**
     * Caches the referral settings only on success. A missing amount is stored as 0.0f, and
     * missing reward or coupon types default to 1.
     */
    override fun loadValorIndiqueAmigos() {
        apiClient.obterIndiqueAmigosValor(
            {
                if (it.sucesso) {
                    System.out.print("Ok")
                    SharedLocalBD.adicionarValorIndiqueAmigos(
                        context,
                        (it.valorIndicacao ?: 0.00).toFloat()
                    )
                    SharedLocalBD.adicionarTipoIndiqueAmigos(
                        context,
                        it.tipoRecompensaIndicacaoId ?: 1
                    )
                    SharedLocalBD.adicionarTipoRecompensaIndicador(
                        context,
                        it.tipoValorCupomIndicadorId ?: 1
                    )
                }
            },
            {
            }
        )
    }

}
