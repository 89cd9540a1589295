/**
 * Stand-in for the app's own backend (the base URL of string api_base_url, which ApiClient calls):
 * a plain HTTP server on 127.0.0.1 (port from system property backend.port, default 8089) that
 * answers each ApiClient endpoint under /api/. It reads establishments, menus, users with their
 * cards and wallets, coupons, policies, boosts and scheduling from stubs/server/backend-data.json
 * (system property backend.data to change), and keeps in memory what the app sends it: orders,
 * registered coupons, addresses, push ids, accepted policies, deleted cards and payment error
 * logs. The user is the UsuarioId header ApiClient sends (0: nobody logged in). JSON keys are the
 * app's models' keys.
 *
 * Tests call start() (cheap when running), reset() to forget what earlier requests stored, and
 * read requisicoes, pedidos and the other stores to see what arrived.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves each request through atender, which under the object's lock logs it to requisicoes,
 * parses the body as one JSON object and passes it to rotear. A route rotear does not know gives
 * 404, and a thrown exception (such as a body that is not an object) gives 400; failures the
 * handlers catch come back as 200 with Sucesso false. Past the few public routes, any UsuarioId
 * missing from the data's Usuarios is refused. Approved orders change Pontos and Saldo inside
 * dados itself, and later answers read pedidos back. Both last until reset, which start also runs
 * whenever it opens a new server.
 */
object Backend {

    class Requisicao(val metodo: String, val caminho: String, val query: Map<String, String>, val usuarioId: Int, val corpo: String)

    /** Every request received since the last reset, oldest first. */
    val requisicoes: MutableList<Requisicao> = CopyOnWriteArrayList()

    /** Orders placed through adicionarPedido (PedidoResponse JSON plus UsuarioId and CartaoId), oldest first. */
    val pedidos: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** Bodies of enviarErroMundiPagg. */
    val errosPagamento: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** Per user: coupon ids registered (oldest first), addresses, push id, accepted policies, cards. */
    val cuponsUsuario = mutableMapOf<Int, MutableList<Int>>()
    val enderecosUsuario = mutableMapOf<Int, MutableList<JsonObject>>()
    val idOneSignalUsuario = mutableMapOf<Int, String>()
    val politicasAceitas = mutableMapOf<Int, MutableSet<Int>>()
    private val cartoesUsuario = mutableMapOf<Int, JsonArray>()

    private const val PAGINA = 10
    private const val APROVADO = 1
    private const val NEGADO = 2
    private const val PENDENTE = 4
    private const val PIX = 9

    /** The running server is kept in the system properties, shared by every class loader of the JVM. */
    private const val RUNNING = "standin.backend.server"
    private val gson = Gson()
    private var server: AutoCloseable? = null
    private var dados = JsonObject()
    private var proximaComanda = 1001
    private var proximoEndereco = 1

    @Synchronized
    fun start(port: Int = Integer.getInteger("backend.port", 8089)): Backend = synchronized(System.getProperties()) {
        val properties = System.getProperties()
        val running = properties[RUNNING]
        if (server == null || running !== server) {
            (running as? AutoCloseable)?.close()
            reset()
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), port), 0)
            http.createContext("/api/") { ex -> atender(ex) }
            http.start()
            server = AutoCloseable { http.stop(0) }.also { properties[RUNNING] = it }
        }
        this
    }

    @Synchronized
    fun stop() {
        synchronized(System.getProperties()) {
            server?.close()
            if (System.getProperties()[RUNNING] === server) System.getProperties().remove(RUNNING)
            server = null
        }
    }

    /** Reloads the data file and forgets everything earlier requests stored. */
    @Synchronized
    fun reset() {
        val arquivo = File(System.getProperty("backend.data", "stubs/server/backend-data.json"))
        dados = JsonParser.parseString(arquivo.readText()).asJsonObject
        requisicoes.clear(); pedidos.clear(); errosPagamento.clear()
        cuponsUsuario.clear(); enderecosUsuario.clear(); idOneSignalUsuario.clear(); politicasAceitas.clear(); cartoesUsuario.clear()
        proximaComanda = 1001
        proximoEndereco = 1
    }

    @Synchronized
    private fun atender(ex: HttpExchange) {
        val (status, resposta) = try {
            val corpo = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val usuarioId = ex.requestHeaders.getFirst("UsuarioId")?.toIntOrNull() ?: 0
            val caminho = ex.requestURI.path.removePrefix("/api/")
            requisicoes += Requisicao(ex.requestMethod, caminho, query, usuarioId, corpo)
            val json = if (corpo.isBlank()) JsonObject() else JsonParser.parseString(corpo).asJsonObject
            rotear(ex.requestMethod, caminho, query, usuarioId, json)?.let { 200 to it }
                ?: (404 to erro("Endpoint não encontrado: ${ex.requestMethod} $caminho"))
        } catch (e: Exception) {
            400 to erro("Requisição inválida: ${e.message}")
        }
        val bytes = gson.toJson(resposta).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun rotear(metodo: String, caminho: String, q: Map<String, String>, usuario: Int, corpo: JsonObject): JsonObject? {
        val get = metodo == "GET"
        val post = metodo == "POST"
        return when {
            get && caminho == "obterEstabelecimentos" -> ok("Estabelecimentos", JsonArray().apply {
                estabelecimentos().forEach { add(publico(it, usuario).apply { remove("Categorias") }) }
            })
            get && caminho == "obterEstabelecimento" -> estabelecimento(q.int("estabelecimentoId"))
                ?.let { ok("Estabelecimento", publico(it, usuario)) } ?: erro("Estabelecimento não encontrado")
            get && caminho == "setObterSugestoesCarrinho" -> sugestoes(q.int("estabelecimentoId"))
            get && caminho == "obterEntrega" -> estabelecimento(q.int("estabelecimentoId"))
                ?.let { ok(it.obj("Entrega")) }
                ?: erro("Estabelecimento não encontrado")
            get && caminho == "obterAgendamentos" -> agendamentos(q.int("estabelecimentoId"), q.int("modalidadeRetiradaId"))
            post && caminho == "login" -> login(corpo.str("Email"), corpo.str("Senha"))
            get && caminho == "obterConfiguracoesApp" -> ok(dados.obj("Configuracoes")!!)
            get && caminho == "obterIndiqueAmigosValor" -> ok(dados.obj("IndiqueAmigos")!!)
            dadosUsuario(usuario) == null -> erro("Usuário não identificado")
            post && caminho == "cadastrarEndereco" -> cadastrarEndereco(usuario, corpo.getAsJsonArray("Enderecos") ?: JsonArray())
            get && caminho == "obterEgoiId" -> ok("EgoiPlayerId", dadosUsuario(usuario)!!.get("EgoiPlayerId"))
            post && caminho == "cadastroIdOneSignalUsuario" -> ok().also { idOneSignalUsuario[usuario] = corpo.str("IdOneSignal") }
            get && caminho == "obterPoliticas" -> ok("Politicas", JsonArray().apply {
                dados.getAsJsonArray("Politicas").map { it.asJsonObject }
                    .filter { it.int("Tipo") !in politicasAceitas[usuario].orEmpty() }.forEach { add(it) }
            })
            post && caminho == "aceitarPolitica" -> aceitarPolitica(usuario, q["aceitar"] == "true", q.int("tipo"))
            get && caminho == "obterCartoes" -> obterCartoes(usuario)
            post && caminho == "excluirCartao" -> excluirCartao(usuario, q.int("cartaoId"))
            get && caminho == "loadExtrato" -> ok("Carteiras", JsonArray().apply {
                dadosUsuario(usuario)!!.obj("Carteira")?.takeIf { it.has("CarteiraId") }?.let(::add) })
            get && caminho == "obterCarteira" -> ok("Carteira", dadosUsuario(usuario)!!.get("Carteira"))
            get && caminho == "obterBoosts" -> obterBoosts(usuario)
            post && caminho == "cadastrarCupom" -> cadastrarCupom(usuario, corpo.str("Codigo"))
            get && caminho == "obterCupom" -> cupom(q.int("cupomId"))?.takeIf { q.int("cupomId") in cuponsUsuario[usuario].orEmpty() }
                ?.let { ok("Cupom", it) } ?: erro("Cupom não encontrado")
            get && caminho == "obterUltimoCupom" -> ok("UltimoCupom", cuponsUsuario[usuario]?.lastOrNull()?.let { cupom(it) })
            get && caminho == "obterCupons" -> ok("Cupons", JsonArray().apply { cuponsUsuario[usuario].orEmpty().forEach { add(cupom(it)) } })
            post && caminho == "adicionarPedido" -> adicionarPedido(usuario, corpo)
            get && caminho == "obterPedidos" -> ok("Pedidos", JsonArray().apply {
                pedidosDo(usuario).drop((q.int("pagina").coerceAtLeast(1) - 1) * PAGINA).take(PAGINA).forEach { add(semUsuario(it)) }
            })
            get && caminho == "obterStatusVisaCheckout" -> statusPagamento(pedidosDo(usuario).firstOrNull { it.int("ComandaBalcaoId") == q.int("comandaBalcaoId") })
            get && caminho in listOf("obterStatusAlelo", "obterStatusTicket", "obterStatusAlpe") -> statusPagamento(pedidosDo(usuario).firstOrNull())
            get && caminho == "verificarComanda" -> ok("ComandaIntegrada", pedidosDo(usuario).any { it.int("ComandaBalcaoId") == q.int("comanda") })
            post && caminho == "enviarErroMundiPagg" -> ok().also { errosPagamento += corpo.deepCopy().apply { addProperty("UsuarioId", usuario) } }
            else -> null
        }
    }

    // Establishments

    private fun estabelecimentos() = dados.getAsJsonArray("Estabelecimentos").map { it.asJsonObject }

    private fun estabelecimento(id: Int) = estabelecimentos().firstOrNull { it.int("Id") == id }

    /**
     * The establishment as the app sees it: without the stand-in's own keys, with the user's points
     * and, after an approved order there, a first UltimoPedido category of that order's products
     * still on the menu, each with only the accompaniments chosen then.
     */
    private fun publico(est: JsonObject, usuario: Int) = est.deepCopy().apply {
        remove("Entrega"); remove("Agendamento")
        addProperty("PontosUsuario", dadosUsuario(usuario)?.get("Pontos")?.asDouble ?: 0.0)
        val ultimo = pedidosDo(usuario).firstOrNull { it.int("StatusPagamento") == APROVADO && it.obj("Estabelecimento")?.int("Id") == est.int("Id") }
        val repetidos = JsonArray()
        ultimo?.getAsJsonArray("PedidoItems")?.map { it.asJsonObject }?.forEach { item ->
            val codigos = item.getAsJsonArray("Acompanhamentos").map { it.asJsonObject.str("Codigo") }
            val produto = produtos(est).firstOrNull { it.int("Id") == item.int("ProdutoId") && it.bool("StatusId") }?.deepCopy() ?: return@forEach
            val grupos = produto.getAsJsonArray("Acompanhamentos").map { it.asJsonObject }.mapNotNull { g ->
                val itens = JsonArray().apply { g.getAsJsonArray("Itens").filter { it.asJsonObject.str("Codigo") in codigos }.forEach { add(it) } }
                if (itens.size() == 0) null else g.deepCopy().apply { add("Itens", itens) }
            }
            repetidos.add(produto.apply { add("Acompanhamentos", JsonArray().apply { grupos.forEach { add(it) } }) })
        }
        if (repetidos.size() > 0) add("Categorias", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("Id", 0); addProperty("Nome", "Último pedido"); addProperty("Promocional", false); addProperty("UltimoPedido", true)
                addProperty("Cupom", false); addProperty("LimiteProduto", 0); addProperty("Premio", false); add("Produtos", repetidos)
            })
            addAll(getAsJsonArray("Categorias"))
        })
    }

    private fun produtos(est: JsonObject, premio: Boolean? = null) = est.getAsJsonArray("Categorias").map { it.asJsonObject }
        .filter { premio == null || it.bool("Premio") == premio }
        .flatMap { cat -> cat.getAsJsonArray("Produtos").map { it.asJsonObject } }

    /** Up to four available products of the establishment outside its prize categories, promotional ones first. */
    private fun sugestoes(estabelecimentoId: Int): JsonObject {
        val est = estabelecimento(estabelecimentoId) ?: return erro("Estabelecimento não encontrado")
        return ok("Produtos", JsonArray().apply {
            produtos(est, premio = false).filter { it.bool("StatusId") }.sortedByDescending { it.bool("Promocional") }
                .distinctBy { it.int("Id") }.take(4).forEach { add(it) }
        })
    }

    /** The establishment's slots on each of its next days (from tomorrow) for the modalities it schedules. */
    private fun agendamentos(estabelecimentoId: Int, modalidade: Int): JsonObject {
        val config = estabelecimento(estabelecimentoId)?.obj("Agendamento")
        if (config == null || config.getAsJsonArray("Modalidades").none { it.asInt == modalidade })
            return erro("Agendamento indisponível para esta modalidade")
        val formato = SimpleDateFormat("dd/MM/yyyy")
        val horarios = JsonArray()
        val dia = Calendar.getInstance()
        repeat(config.int("Dias")) {
            dia.add(Calendar.DAY_OF_MONTH, 1)
            config.getAsJsonArray("Horarios").forEach { horario ->
                horarios.add(JsonObject().apply {
                    addProperty("HorarioId", horarios.size() + 1)
                    addProperty("Data", formato.format(dia.time))
                    addProperty("Horario", horario.asString)
                })
            }
        }
        return ok("Horarios", horarios)
    }

    // Users

    private fun dadosUsuario(id: Int) = dados.getAsJsonArray("Usuarios").map { it.asJsonObject }.firstOrNull { it.int("UsuarioId") == id }

    private fun login(email: String, senha: String): JsonObject {
        val usuario = dados.getAsJsonArray("Usuarios").map { it.asJsonObject }
            .firstOrNull { it.str("Email").equals(email.trim(), true) && it.str("Senha") == senha }
            ?: return erro("E-mail ou senha inválidos")
        val perfil = JsonObject()
        listOf("UsuarioId", "Nome", "SobreNome", "Email", "Cpf", "Telefone", "DataNascimento").forEach { perfil.add(it, usuario.get(it)) }
        val cadastro = ok().apply { add("StatusCadastro", usuario.get("StatusCadastro")); add("UsuarioId", usuario.get("UsuarioId")) }
        return ok("Usuario", perfil).apply { add("Cadastro", cadastro) }
    }

    private fun cadastrarEndereco(usuario: Int, enderecos: JsonArray): JsonObject {
        val guardados = enderecosUsuario.getOrPut(usuario) { mutableListOf() }
        val resposta = JsonArray()
        enderecos.forEach {
            val endereco = it.asJsonObject.deepCopy().apply { addProperty("EnderecoId", proximoEndereco++) }
            guardados += endereco
            resposta.add(endereco)
        }
        return ok("Enderecos", resposta).apply { add("EnderecoDeliveryId", guardados.lastOrNull()?.get("EnderecoId")) }
    }

    private fun aceitarPolitica(usuario: Int, aceitar: Boolean, tipo: Int): JsonObject {
        if (dados.getAsJsonArray("Politicas").none { it.asJsonObject.int("Tipo") == tipo }) return erro("Política não encontrada")
        val aceitas = politicasAceitas.getOrPut(usuario) { mutableSetOf() }
        if (aceitar) aceitas += tipo else aceitas -= tipo
        return ok()
    }

    // Cards, wallet and loyalty

    /** The user's card groups: those of the data file, less the cards deleted since. */
    private fun grupos(usuario: Int) = cartoesUsuario.getOrPut(usuario) { dadosUsuario(usuario)!!.getAsJsonArray("Cartoes").deepCopy() }

    private fun cartoes(usuario: Int) = (grupos(usuario) + dadosUsuario(usuario)!!.getAsJsonArray("Carteiras"))
        .flatMap { grupo -> grupo.asJsonObject.getAsJsonArray("Cartoes").map { it.asJsonObject } }

    private fun obterCartoes(usuario: Int): JsonObject {
        val cartoes = cartoes(usuario)
        // The card of the user's latest approved order, while it is still saved; else the first.
        val ultimo = pedidosDo(usuario).firstOrNull { it.int("StatusPagamento") == APROVADO }?.int("CartaoId")
        val selecionado = cartoes.firstOrNull { it.int("CartaoId") == ultimo } ?: grupos(usuario).firstOrNull()
            ?.asJsonObject?.getAsJsonArray("Cartoes")?.firstOrNull()
        return ok("CartoesUsuario", JsonArray().apply { grupos(usuario).filter { it.asJsonObject.getAsJsonArray("Cartoes").size() > 0 }.forEach { add(it) } })
            .apply { add("Carteiras", dadosUsuario(usuario)!!.get("Carteiras")); add("CartaoSelecionado", selecionado) }
    }

    private fun excluirCartao(usuario: Int, cartaoId: Int): JsonObject {
        grupos(usuario).forEach { grupo ->
            val lista = grupo.asJsonObject.getAsJsonArray("Cartoes")
            lista.firstOrNull { it.asJsonObject.int("CartaoId") == cartaoId }?.let { lista.remove(it); return ok() }
        }
        return erro("Cartão não encontrado")
    }

    /** The app's boosts; the first-purchase boost only until the user has an approved order. */
    private fun obterBoosts(usuario: Int): JsonObject = ok(dados.obj("Boosts")!!).apply {
        if (pedidosDo(usuario).any { it.int("StatusPagamento") == APROVADO }) remove("BoostPrimeiraCompra")
        add("Pontos", dadosUsuario(usuario)!!.get("Pontos"))
    }

    // Coupons

    private fun cupom(id: Int) = dados.getAsJsonArray("Cupons").map { it.asJsonObject }.firstOrNull { it.int("CupomId") == id }

    private fun cadastrarCupom(usuario: Int, codigo: String): JsonObject {
        val cupom = dados.getAsJsonArray("Cupons").map { it.asJsonObject }.firstOrNull { it.str("Codigo").equals(codigo.trim(), true) }
            ?: return erro("Cupom inválido")
        val id = cupom.int("CupomId")
        cuponsUsuario.getOrPut(usuario) { mutableListOf() }.apply { remove(id); add(id) }
        return ok("CupomId", id)
    }

    // Orders

    /** The user's orders, newest first. */
    private fun pedidosDo(usuario: Int) = pedidos.filter { it.int("UsuarioId") == usuario }.sortedByDescending { it.int("ComandaBalcaoId") }

    private fun semUsuario(pedido: JsonObject) = pedido.deepCopy().apply { remove("UsuarioId"); remove("CartaoId") }

    private fun statusPagamento(pedido: JsonObject?): JsonObject =
        pedido?.let { ok("StatusPagamento", it.int("StatusPagamento")).apply { add("ErroPagamento", it.get("ErroPagamento")) } }
            ?: erro("Pedido não encontrado")

    /**
     * Prices the order from the establishment's menu (prizes cost nothing but their points),
     * applies the user's coupon and free delivery, and settles payment: prizes beyond the user's
     * points are denied; PIX stays pending; what the coupon or the wallet (when picked, or when no
     * saved card is given; up to its balance and, unless it may pay them, not the fees) leaves to
     * pay goes to one of the user's saved cards; anything else is denied with the reason. An
     * approved order takes the prize points and the wallet amount off the user.
     */
    private fun adicionarPedido(usuario: Int, request: JsonObject): JsonObject {
        val est = estabelecimento(request.int("EstabelecimentoId")) ?: return erro("Estabelecimento não encontrado")
        val comanda = proximaComanda++
        var falha: String? = null
        var subtotal = 0.0
        var pontosPremios = 0.0
        val itens = JsonArray()
        val produtosPedido = request.getAsJsonArray("Produtos") ?: JsonArray()
        if (produtosPedido.size() == 0) falha = "Pedido sem produtos"
        val premios = produtos(est, premio = true).map { it.int("Id") }.toSet()
        for (elemento in produtosPedido) {
            val pedido = elemento.asJsonObject
            val id = pedido.valor("ProdutoId")?.asInt ?: pedido.int("Id")
            val produto = produtos(est).firstOrNull { it.int("Id") == id && it.bool("StatusId") }
            if (produto == null) { falha = falha ?: "Produto indisponível: ${pedido.str("Nome")}"; continue }
            val escolhidos = pedido.getAsJsonArray("Acompanhamentos")?.map { it.asJsonObject }.orEmpty()
            val grupos = produto.getAsJsonArray("Acompanhamentos")?.map { it.asJsonObject }.orEmpty()
            val acompanhamentos = JsonArray()
            var valorAcompanhamentos = 0.0
            for (escolhido in escolhidos) {
                val grupo = grupos.firstOrNull { g -> g.getAsJsonArray("Itens").any { it.asJsonObject.str("Codigo") == escolhido.str("Codigo") } }
                val item = grupo?.getAsJsonArray("Itens")?.map { it.asJsonObject }?.first { it.str("Codigo") == escolhido.str("Codigo") }
                if (item == null) { falha = falha ?: "Acompanhamento indisponível: ${escolhido.str("Nome")}"; continue }
                valorAcompanhamentos += item.dbl("Valor")
                acompanhamentos.add(JsonObject().apply {
                    addProperty("Codigo", item.str("Codigo")); addProperty("NomeItem", item.str("Nome"))
                    addProperty("Valor", item.dbl("Valor")); add("GrupoId", item.get("GrupoId"))
                    add("TipoCalculoCustomizacaoId", grupo.get("TipoCalculoCustomizacao"))
                })
            }
            grupos.filter { it.int("Minimo") > 0 }.forEach { g ->
                val codigos = g.getAsJsonArray("Itens").map { it.asJsonObject.str("Codigo") }
                if (escolhidos.count { it.str("Codigo") in codigos } < g.int("Minimo"))
                    falha = falha ?: "Escolha ${g.str("Nome")} para ${produto.str("Nome")}"
            }
            val base = when {
                id in premios -> 0.0
                produto.bool("Promocional") && produto.dbl("ValorPromocional") > 0 -> produto.dbl("ValorPromocional")
                else -> produto.dbl("Valor")
            }
            val unitario = base + valorAcompanhamentos
            val quantidade = pedido.int("Quantidade")
            subtotal += unitario * quantidade
            if (id in premios) pontosPremios += produto.dbl("Pontos") * quantidade
            itens.add(JsonObject().apply {
                addProperty("ProdutoId", id); addProperty("Produto", produto.str("Nome")); addProperty("Quantidade", quantidade)
                addProperty("Descricao", produto.str("Descricao")); addProperty("Valor", centavos(unitario)); addProperty("ValorDelivery", centavos(unitario))
                addProperty("Delivery", pedido.bool("Delivery")); addProperty("PedidoId", comanda)
                addProperty("TextoAcompanhamento", acompanhamentos.joinToString(", ") { it.asJsonObject.str("NomeItem") })
                addProperty("Observacao", pedido.str("Observacao")); add("Acompanhamentos", acompanhamentos)
                addProperty("QuantidadeFracionada", pedido.bool("QuantidadeFracionada"))
                add("BeneficioId", pedido.get("FidelidadeBeneficioId")); add("BeneficioAtivo", pedido.get("BeneficioAtivo"))
                addProperty("RefazerPedido", false)
            })
        }
        val total = subtotal + request.dbl("ModalidadeRetiradaValor") + request.dbl("TaxaAdhoc")
        var desconto = 0.0
        if (request.int("CupomId") > 0) {
            val cupom = cupom(request.int("CupomId"))?.takeIf { request.int("CupomId") in cuponsUsuario[usuario].orEmpty() }
            if (cupom == null) falha = falha ?: "Cupom inválido"
            else desconto = minOf(subtotal, if (cupom.int("TipoValor") == 1) cupom.dbl("Valor")
            else (subtotal * cupom.dbl("Valor") / 100).let { cupom.valor("ValorMaximo")?.asDouble?.let { maximo -> minOf(it, maximo) } ?: it })
        }
        // Free delivery, as the cart gives it, from the establishment's minimum order on.
        if (est.bool("PossuiEntregaGratis") && request.int("ModalidadeRetirada") == 4 && subtotal >= est.dbl("ValorMinimoPedidoFreteGratis"))
            desconto += request.dbl("ModalidadeRetiradaValor")
        val conta = dadosUsuario(usuario)!!
        val carteira = conta.getAsJsonArray("Carteiras").flatMap { it.asJsonObject.getAsJsonArray("Cartoes") }.firstOrNull()?.asJsonObject
        val cartao = cartoes(usuario).firstOrNull { it.int("CartaoId") == request.int("CartaoId") && it != carteira }
        val aPagar = (total - desconto).coerceAtLeast(0.0)
        val usoCarteira = if (carteira == null || request.int("TipoPagamento") == PIX || (cartao != null && request.int("CarteiraId") != carteira.int("CartaoId"))) 0.0
            else minOf(conta.obj("Carteira")!!.dbl("Saldo"), if (carteira.bool("UsoSaldoTaxaEntrega")) aPagar else aPagar - (total - subtotal)).coerceAtLeast(0.0)
        val status = when {
            falha != null -> NEGADO
            pontosPremios > conta.dbl("Pontos") -> NEGADO.also { falha = "Pontos insuficientes para os prêmios" }
            request.int("TipoPagamento") == PIX -> PENDENTE
            aPagar - usoCarteira < 0.005 -> APROVADO
            cartao == null -> NEGADO.also { falha = if (usoCarteira > 0) "Saldo da carteira insuficiente" else "Cartão não encontrado para este usuário" }
            else -> APROVADO
        }
        if (status == APROVADO) {
            conta.addProperty("Pontos", conta.dbl("Pontos") - pontosPremios)
            conta.obj("Carteira")?.let { it.addProperty("Saldo", centavos(it.dbl("Saldo") - usoCarteira)) }
        }
        val resposta = ok("Estabelecimento", publico(est, usuario).apply { remove("Categorias") }).apply {
            addProperty("ComandaBalcaoId", comanda)
            add("PedidoItems", itens)
            addProperty("StatusPagamento", status)
            addProperty("ErroPagamento", falha)
            addProperty("ModalidadeId", request.int("ModalidadeRetirada"))
            addProperty("ValorTotal", centavos(total))
            addProperty("ValorDesconto", centavos(desconto))
            addProperty("ValorPago", if (status == APROVADO) centavos(aPagar) else 0.0)
            addProperty("TipoPagamento", request.int("TipoPagamento"))
            addProperty("BandeiraCartao", cartao?.str("Bandeira") ?: "")
            addProperty("DataPedido", SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date()))
            addProperty("Status", when (status) { APROVADO -> "Aprovado"; PENDENTE -> "Aguardando pagamento"; else -> "Pagamento negado" })
        }
        pedidos += resposta.deepCopy().apply { addProperty("UsuarioId", usuario); addProperty("CartaoId", request.int("CartaoId")) }
        return resposta
    }

    // JSON helpers

    private fun ok() = JsonObject().apply { addProperty("Sucesso", true) }

    private fun ok(chave: String, valor: Any?) = ok().apply { add(chave, gson.toJsonTree(valor)) }

    private fun ok(campos: JsonObject?) = ok().apply { campos?.entrySet()?.forEach { add(it.key, it.value) } }

    private fun centavos(valor: Double) = Math.round(valor * 100) / 100.0

    private fun erro(mensagem: String) = JsonObject().apply { addProperty("Sucesso", false); addProperty("Mensagem", mensagem) }

    private fun JsonObject.valor(chave: String): JsonElement? = get(chave)?.takeUnless { it.isJsonNull }
    private fun JsonObject.obj(chave: String) = valor(chave)?.asJsonObject
    private fun JsonObject.int(chave: String) = valor(chave)?.asInt ?: 0
    private fun JsonObject.dbl(chave: String) = valor(chave)?.asDouble ?: 0.0
    private fun JsonObject.str(chave: String) = valor(chave)?.asString ?: ""
    private fun JsonObject.bool(chave: String) = valor(chave)?.asBoolean ?: false
    private fun Map<String, String>.int(chave: String) = this[chave]?.toIntOrNull() ?: 0
}
