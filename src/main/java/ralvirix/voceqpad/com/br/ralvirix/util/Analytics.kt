/*
 * Sends purchase, cart, login, delivery, menu and other in-app events to Firebase Analytics and
 * Facebook app events, and to AppsFlyer and Kochava when their key constants are non-empty. Two
 * top-level variables hold the shared clients. firebaseAnalytics is nullable and every Firebase
 * call goes through ?., while logger is lateinit. So initAnalytcs must have run while
 * SharedLocalBD.getCookies was true before any method that touches logger, or Kotlin throws
 * UninitializedPropertyAccessException. Every log method first reads that same getCookies Boolean
 * and does nothing when it is false, then builds a separate parameter set per SDK (a Bundle for
 * Firebase and Facebook, a HashMap for AppsFlyer, a builder for Kochava) and fires them in turn.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.os.Bundle
import android.provider.Settings

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.kochava.tracker.events.Event
import com.kochava.tracker.events.EventType

import java.util.Date

import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse

// AppsFlyer / Kochava events are only sent when the matching key is set
private const val APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
private const val KOCHAVA_APP_GUID = ""

/**
 * Top-level, so it is shared by every Analytics instance. It stays null until initAnalytcs
 * succeeds, and while it is null each Firebase call below is skipped without error.
 */
var firebaseAnalytics: FirebaseAnalytics? = null
/**
 * Assigned only inside initAnalytcs, next to firebaseAnalytics. Any logger.logEvent call before
 * that assignment throws rather than being skipped.
 */
lateinit var logger: AppEventsLogger

/**
 * Holds no state of its own, so a fresh Analytics created per call sees the same two top-level
 * clients as any other instance.
 */
class Analytics {

    /**
     * Initialises both clients at most once, because after success the null check skips later
     * calls. When the getCookies flag is false nothing is assigned, so a later call made after the
     * flag turns true still initialises them.
     */
    fun initAnalytcs(context: Context)
    {
        if(firebaseAnalytics == null)
        {
            var cookies = SharedLocalBD.getCookies(context)

            if(cookies)
            {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                // The Firebase user id is the device's Settings.Secure.ANDROID_ID, so events from
                // this app on the same device share one id.
                firebaseAnalytics!!.setUserId(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
                logger = AppEventsLogger.newLogger(context)
            }
        }
    }

    /**
     * Reports one completed order keyed by comandaId to each SDK, with valor as the purchase
     * amount and BRL as the currency throughout.
     */
    public fun logAnalytics_sucesso_compra(comandaId : Int, valor : Double, context: Context, pedidos : List<PedidoItem>)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            var bundle = Bundle()

            bundle.putDouble(FirebaseAnalytics.Param.VALUE, valor)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BRL")
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, comandaId.toString())

            for(item in pedidos)
            {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item.produtoId.toString());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.produto);
            }

            var params = Bundle()

            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, comandaId.toString())
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "BRL");

            // This Facebook overload passes valor as the value to sum, with the comanda id as
            // content id.
            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,valor,params);

            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.PURCHASE,bundle)

            if(APPSFLYER_DEV_KEY.isNotEmpty())
            {
                val eventValues = HashMap<String, Any>()
                // AppsFlyer takes revenue as a Float, e.g. 34.9 becomes 34.9f. order_id is a plain
                // string key next to the library's constants.
                eventValues[AFInAppEventParameterName.REVENUE] = valor.toFloat();
                eventValues[AFInAppEventParameterName.CURRENCY] = "BRL"
                eventValues["order_id"] = comandaId.toString();
                AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValues);
            }

            // Kochava uses the typed PURCHASE event, with the comanda id as content id and valor
            // as price.
            if(KOCHAVA_APP_GUID.isNotEmpty())
            {
                //Kochava
                val event = Event.buildWithEventType(EventType.PURCHASE)
                    .setContentId(comandaId.toString())
                    .setPrice(valor)
                    .setCurrency("BRL");
                event.send()
            }
        }
    }

    /**
     * A null or empty restaurante fires a generic retirar_na_loja event to all four SDKs. A name
     * instead fires rest_retirar_loja with nome_restaurante, to Facebook and Firebase only.
     * Because restaurante comes first with a default, Kotlin callers that omit it must pass
     * context by name.
     */
    public fun logAnalytics_retirar_na_loja(restaurante : String? = null, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            // isNullOrEmpty sends both null and "" down the generic branch.
            if(restaurante.isNullOrEmpty())
            {
                // Firebase accepts a null Bundle for an event without parameters.
                firebaseAnalytics?.logEvent("retirar_na_loja",null)
                logger.logEvent("retirar_na_loja")

                if(APPSFLYER_DEV_KEY.isNotEmpty())
                {
                    val eventValues = HashMap<String, Any>()
                    AppsFlyerLib.getInstance().logEvent(context, "retirar_na_loja", eventValues);
                }

                if(KOCHAVA_APP_GUID.isNotEmpty())
                {
                    //Kochava
                    val event = Event.buildWithEventName("retirar_na_loja")
                    event.send()
                }
            }
            else
            {
                var restaurante_bundle = Bundle()
                restaurante_bundle.putString("nome_restaurante",restaurante)
                logger.logEvent("rest_retirar_loja",restaurante_bundle)
                firebaseAnalytics?.logEvent("rest_retirar_loja",restaurante_bundle)
            }
        }
    }

    /**
     * Follows the same branching as logAnalytics_retirar_na_loja, with delivery and rest_delivery
     * as the event names.
     */
    public fun logAnalytics_delivery(restaurante : String? = null, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            if(restaurante.isNullOrEmpty())
            {
                firebaseAnalytics?.logEvent("delivery",null)
                logger.logEvent("delivery")

                if(APPSFLYER_DEV_KEY.isNotEmpty())
                {
                    val eventValues = HashMap<String, Any>()
                    AppsFlyerLib.getInstance().logEvent(context, "delivery", eventValues);
                }

                if(KOCHAVA_APP_GUID.isNotEmpty())
                {
                    //Kochava
                    val event = Event.buildWithEventName("delivery")
                    event.send()
                }
            }
            else
            {
                var restaurante_bundle = Bundle()
                restaurante_bundle.putString("nome_restaurante",restaurante)
                logger.logEvent("rest_delivery",restaurante_bundle)
                firebaseAnalytics?.logEvent("rest_delivery",restaurante_bundle)
            }
        }


    }

    /**
     * produto serves as the item or content id for Firebase, Facebook and AppsFlyer, and as the
     * name field of the Kochava VIEW event. Only Firebase also receives valor and currency.
     */
    public fun logAnalytics_view_produto(produto : String, valor : Double, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            var bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,produto)
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, valor);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");

            var params = Bundle()

            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, produto)
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")

            logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,params);

            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM,bundle)

            if(APPSFLYER_DEV_KEY.isNotEmpty())
            {
                val eventValues = HashMap<String, Any>()
                eventValues[AFInAppEventParameterName.CONTENT_ID] = produto;
                AppsFlyerLib.getInstance().logEvent(context, "af_content_view", eventValues);
            }

            if(KOCHAVA_APP_GUID.isNotEmpty())
            {
                //Kochava
                val event = Event.buildWithEventType(EventType.VIEW)
                    .setName(produto);
                event.send()
            }
        }
    }

    /**
     * Only Facebook and Firebase are notified, under different names: Contact and contato.
     */
    public fun logAnalytics_contato(context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            logger.logEvent("Contact")
            firebaseAnalytics?.logEvent("contato",null)
        }
    }

    /**
     * Parameterless event logged under the same name to Facebook and Firebase only.
     */
    public fun logAnalytics_add_endereco(context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            logger.logEvent("delivery_add_endereco")
            firebaseAnalytics?.logEvent("delivery_add_endereco",null)
        }
    }

    /**
     * Parameterless event logged under the same name to Facebook and Firebase only.
     */
    public fun logAnalytics_endereco_selecionado(context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            logger.logEvent("delivery_escolheu_endereco")
            firebaseAnalytics?.logEvent("delivery_escolheu_endereco",null)
        }
    }

    /**
     * The category travels under the categoria key to Firebase, Facebook and AppsFlyer, and as the
     * name field of the Kochava event.
     */
    public fun logAnalytics_scroll_categoria(categoria : String, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            var bundle = Bundle()
            bundle.putString("categoria", categoria)
            logger.logEvent("cardapio_scroll_categoria",bundle)
            firebaseAnalytics?.logEvent("cardapio_scroll_categoria",bundle)

            if(APPSFLYER_DEV_KEY.isNotEmpty())
            {
                val eventValues = HashMap<String, Any>()
                eventValues["categoria"] = categoria
                AppsFlyerLib.getInstance().logEvent(context, "cardapio_scroll_categoria", eventValues);
            }

            if(KOCHAVA_APP_GUID.isNotEmpty())
            {
                //Kochava
                val event = Event.buildWithEventName("cardapio_scroll_categoria")
                    .setName(categoria);
                event.send()
            }
        }
    }

    /**
     * Parameterless event to Facebook and Firebase only.
     */
    public fun logAnalytics_trocar_pagamento(context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            logger.logEvent("carrinho_mudar_forma_pgto")
            firebaseAnalytics?.logEvent("carrinho_mudar_forma_pgto",null)
        }
    }

    /**
     * negado chooses the event sent to Facebook and Firebase: true logs pagar_transacao_negada,
     * false logs pagar_erro. The detail map built afterwards is filled from response when one is
     * given.
     */
    public fun logAnalytics_erro_pagamento(negado : Boolean, context: Context, response: PedidoResponse? = null)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            if(negado)
            {
                logger.logEvent("pagar_transacao_negada")
                firebaseAnalytics?.logEvent("pagar_transacao_negada",null)
            }
            else
            {
                logger.logEvent("pagar_erro")
                firebaseAnalytics?.logEvent("pagar_erro",null)
            }

            val eventValues = HashMap<String,Any>()
            eventValues["data"] = Date()

            // With no response the map holds only the date and a fixed reason text.
            if (response == null)
            {
                eventValues["motivo_negacao"] = "ocorreu um erro"
            }
            else
            {
                var produtosMap = HashMap<String, String>()

                // Product keys are numbered from 1 in pedidoItems order, e.g. two items give
                // produto_id_1, produto_nome_1, produto_valor_1, then the same three keys ending
                // in _2.
                var i = 1

                for (p in response.pedidoItems)
                {
                    produtosMap["produto_id_$i"] = p.produtoId.toString()
                    produtosMap["produto_nome_$i"] = p.produto
                    // The price depends on the order's modality: valorDelivery when modalidadeId
                    // equals ModalidadeRetirada.DELIVERY.value, the plain valor for any other
                    // modality.
                    produtosMap["produto_valor_$i"] =
                        if (response.modalidadeId == ModalidadeRetirada.DELIVERY.value) p.valorDelivery.toString() else p.valor.toString()
                    ++i
                }

                eventValues["motivo_negacao"] = response.tipoFalhaPedido.toString()
                eventValues["modalidade"] = response.modalidadeId.toString()
                if (response.estabelecimento != null)
                {
                    // A null establishment id is written as "0" and a null name as an empty
                    // string.
                    eventValues["estabelecimento_id"] =
                        (response.estabelecimento.id ?: 0).toString()
                    eventValues["estabelecimento_nome"] = response.estabelecimento.nome ?: ""
                }
                // valor_total adds the discount back onto the amount paid, e.g. 45 paid with a
                // discount of 5 gives a total of 50.
                eventValues["valor_total"] =
                    (response.valorPago + response.valorDesconto).toString()
                eventValues["valor_desconto"] = response.valorDesconto.toString()
                eventValues["tipo_pagamento_id"] = response.tipoPagamento.toString()
                eventValues["bandeira_nome"] = response.bandeiraCartao
                eventValues["produtos"] = produtosMap
            }
        }
    }

    /**
     * Only the Firebase event carries the modalidade parameter; the Facebook event is logged by
     * name alone.
     */
    public fun logAnalytics_trocar_modalidade(modalidade : String, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            var bundle = Bundle()
            bundle.putString("modalidade", modalidade)
            logger.logEvent("carrinho_mudar_modalidade")
            firebaseAnalytics?.logEvent("carrinho_mudar_modalidade",bundle)
        }
    }

    /**
     * tela is stored under the key modalidadeId for every SDK, including as a Kochava custom
     * string value.
     */
    public fun logAnalytics_tela_comprovante(tela : String, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            var bundle = Bundle()
            bundle.putString("modalidadeId", tela)
            logger.logEvent("tela_comprovante",bundle)
            firebaseAnalytics?.logEvent("tela_comprovante",bundle)

            if(APPSFLYER_DEV_KEY.isNotEmpty()) {
                val eventValues = HashMap<String, Any>()
                eventValues["modalidadeId"] = tela
                AppsFlyerLib.getInstance().logEvent(
                    context,
                    "tela_comprovante",
                    eventValues
                );
            }

            if(KOCHAVA_APP_GUID.isNotEmpty())
            {
                //Kochava
                val event = Event.buildWithEventName("tela_comprovante")
                    .setCustomStringValue("modalidadeId",tela)
                event.send()
            }
        }
    }

    /**
     * cupomId is sent under the same key to Facebook and Firebase only.
     */
    public fun logAnalytics_cupom_selecionado(cupomId : String, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            var bundle = Bundle()
            bundle.putString("cupomId", cupomId)
            logger.logEvent("carrinho_selecionar_cupom",bundle)
            firebaseAnalytics?.logEvent("carrinho_selecionar_cupom",bundle)
        }
    }

    /**
     * A null or empty item logs menu to all four SDKs. Otherwise sub_menu with area_escolhida goes
     * to Facebook and Firebase only. item has a default before context, so callers that omit it
     * name context.
     */
    public fun logAnalytics_menu(item : String? = null, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            if(item.isNullOrEmpty())
            {
                logger.logEvent("menu")
                firebaseAnalytics?.logEvent("menu",null)

                if(APPSFLYER_DEV_KEY.isNotEmpty())
                {
                    val eventValues = HashMap<String, Any>()
                    AppsFlyerLib.getInstance().logEvent(context, "menu", eventValues);
                }

                if(KOCHAVA_APP_GUID.isNotEmpty())
                {
                    //Kochava
                    val event = Event.buildWithEventName("menu")
                    event.send()
                }
            }
            else
            {
                var bundle = Bundle()
                bundle.putString("area_escolhida", item)
                logger.logEvent("sub_menu",bundle)
                firebaseAnalytics?.logEvent("sub_menu",bundle)
            }
        }
    }

    /**
     * Only AppsFlyer and Kochava are notified, both under OPEN_APP. This method never reads logger
     * or firebaseAnalytics, so it works even before initAnalytcs.
     */
    public fun logAnalytics_open_app(context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            if(APPSFLYER_DEV_KEY.isNotEmpty())
            {
                val eventValues = HashMap<String, Any>()
                AppsFlyerLib.getInstance().logEvent(context, "OPEN_APP", eventValues);
            }

            if(KOCHAVA_APP_GUID.isNotEmpty())
            {
                //Kochava
                val event = Event.buildWithEventName("OPEN_APP")
                event.send()
            }
        }
    }

    /**
     * cadastro chooses registration or login. True sends sign_up to Firebase and the standard
     * completed-registration events elsewhere; false sends login events. metodo goes with each.
     */
    public fun logAnalytics_login(metodo : String, cadastro : Boolean, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.METHOD, metodo)

            if(cadastro)
            {
                firebaseAnalytics?.logEvent("sign_up",bundle)

                var params = Bundle()

                // Facebook reads the registration method from the fb_registration_method parameter
                // key.
                params.putString("fb_registration_method",metodo)

                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,params)

                if(APPSFLYER_DEV_KEY.isNotEmpty()) {
                    val eventValues = HashMap<String, Any>()
                    eventValues[AFInAppEventParameterName.REGSITRATION_METHOD] = metodo
                    AppsFlyerLib.getInstance().logEvent(
                        context,
                        AFInAppEventType.COMPLETE_REGISTRATION,
                        eventValues
                    );
                }

                if(KOCHAVA_APP_GUID.isNotEmpty())
                {
                    //Kochava
                    val event = Event.buildWithEventType(EventType.REGISTRATION_COMPLETE)
                        .setName(metodo)
                    event.send()
                }
            }
            else
            {
                // Firebase and Facebook both receive the same bundle, with metodo under
                // FirebaseAnalytics.Param.METHOD.
                firebaseAnalytics?.logEvent("login",bundle)

                var params = Bundle()

                params.putString(FirebaseAnalytics.Param.METHOD,metodo)
                logger.logEvent("login",bundle)

                if(APPSFLYER_DEV_KEY.isNotEmpty())
                {
                    val eventValues = HashMap<String, Any>()
                    eventValues["method"] = metodo
                    // The AppsFlyer login uses af_login with a plain method key.
                    AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValues);
                }

                if(KOCHAVA_APP_GUID.isNotEmpty())
                {
                    //Kochava
                    val event = Event.buildWithEventName("login")
                        .setName(metodo)
                    event.send()
                }
            }
        }
    }

    /**
     * Fires the add-payment-info event to each SDK without parameters. For Facebook the name is
     * given as the literal fb_mobile_add_payment_info string, and for Kochava as ADD_PAYMENT_INFO.
     */
    public fun logAnalytics_add_cartao(context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO,null)
            logger.logEvent("fb_mobile_add_payment_info");

            if(APPSFLYER_DEV_KEY.isNotEmpty())
            {
                val eventValues = HashMap<String, Any>()
                AppsFlyerLib.getInstance().logEvent(context, "af_add_payment_info", eventValues);
            }

            if(KOCHAVA_APP_GUID.isNotEmpty())
            {
                //Kochava
                val event = Event.buildWithEventName("ADD_PAYMENT_INFO")
                event.send()
            }
        }
    }

    public fun logAnalytics_add_cart(quantidade : String, itemId : String, valor : Double, nome : String, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, quantidade)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nome)
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, valor)
            // valor goes unchanged into both PRICE and VALUE.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, valor)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BRL")

            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.ADD_TO_CART,bundle)

            var params = Bundle()

            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId)
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,"BRL")

            // Facebook gets valor as the value to sum, with itemId as content id.
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,valor,params)

            if(APPSFLYER_DEV_KEY.isNotEmpty())
            {
                val eventValues = HashMap<String, Any>()
                eventValues[AFInAppEventParameterName.PRICE] = valor.toFloat();
                eventValues[AFInAppEventParameterName.CURRENCY] = "BRL"
                // nome goes into AppsFlyer's CONTENT_TYPE field and into the Kochava event's name.
                eventValues[AFInAppEventParameterName.CONTENT_TYPE] = nome
                eventValues[AFInAppEventParameterName.CONTENT_ID] = itemId;
                eventValues[AFInAppEventParameterName.QUANTITY] = quantidade.toFloat()
                AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.ADD_TO_CART, eventValues);
            }

            if(KOCHAVA_APP_GUID.isNotEmpty())
            {
                //Kochava
                val event = Event.buildWithEventType(EventType.ADD_TO_CART)
                    .setName(nome)
                    .setCurrency("BRL")
                    .setContentId(itemId)
                    .setQuantity(quantidade.toDouble())
                    .setPrice(valor)
                event.send()
            }
        }
    }

    /**
     * Collects the checkout choices into eventValues: the date, a numbered product map, the
     * modality, the establishment, the payment type and the card brand.
     */
    fun logAnalytics_clique_comprar(
        context : Context,
        produtos : ArrayList<ProdutosItemRequest>,
        estabelecimento: Estabelecimento,
        modalidadeRetirada : Int,
        tipoPagamento : Int,
        bandeira : String){

        var cookies = SharedLocalBD.getCookies(context)

        if(cookies) {

            val eventValues = HashMap<String, Any?>()
            eventValues["data"] = Date()

            var produtosMap = HashMap<String,String>()

            var i = 1

            for (p in produtos) {
                // A null produtoId becomes "0". Numbering starts at 1, as in
                // logAnalytics_erro_pagamento, e.g. produto_nome_1 for the first item.
                produtosMap["produto_id_$i"] = (p.produtoId ?: 0).toString()
                produtosMap["produto_nome_$i"] = p.nome
                produtosMap["produto_valor_$i"] = p.valor.toString()
                ++i
            }

            eventValues["produtos"] = produtosMap
            eventValues["modalidade"] = modalidadeRetirada.toString()
            // A null establishment id gives "0" and a null nome an empty string.
            eventValues["estabelecimento_id"] = (estabelecimento?.id ?: 0).toString()
            eventValues["estabelecimento_nome"] = estabelecimento?.nome ?: ""
            eventValues["tipo_pagamento_id"] = tipoPagamento.toString()
            eventValues["bandeira_nome"] = bandeira
        }
    }

    /**
     * The first-access flag is set only while getLogPrimeiroAcesso returns false, so later calls
     * leave it untouched. Like every method here, this runs only when getCookies is true.
     */
    public fun logAnalytics_acesso(context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)

        if(cookies)
        {
            var eventValues = HashMap<String, Any>()
            eventValues["data"] = Date()

            if(!SharedLocalBD.getLogPrimeiroAcesso(context))
            {
                SharedLocalBD.setLogPrimeiroAcesso(context)
            }
        }
    }

    /**
     * Gathers the rating details together with the current date.
     */
    public fun logAnalytics_avaliacao(nota : String, estabelecimento : String, comandaId : String, context: Context)
    {
        var cookies = SharedLocalBD.getCookies(context)
        if(cookies) {

            val eventValues = HashMap<String, Any>()
            eventValues["data"] = Date()
            eventValues["estabelecimento_nome"] = estabelecimento
            eventValues["comanda_id"] = comandaId
            // The rating is folded into an event name, e.g. nota "5" gives avaliou_nota_5.
            val nota_eventos = "avaliou_nota_$nota"
        }
    }
}
