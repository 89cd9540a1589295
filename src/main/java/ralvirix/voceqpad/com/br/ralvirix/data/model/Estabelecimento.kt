package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field has a default, so Gson calls the no-arg constructor and absent keys keep these
 * defaults. The boost fields and pontosUsuario are filled later from the loyalty service.
 */
data class Estabelecimento(
	@SerializedName("Id") var id: Int? = 0,
	@SerializedName("EstabelecimentoId") val estabelecimentoId: Int? = 0,
	@SerializedName("Nome") val nome: String? = "",
	@SerializedName("Endereco") val endereco: String? = "",
	@SerializedName("Status") val status: StatusEstabelecimento? = null,
	@SerializedName("TipoCardapio") val tipoCardapio: TipoCardapio? = null,
	@SerializedName("TipoLayoutCardapio") val tipoLayoutCardapio: TipoLayoutCardapio? = null,
	@SerializedName("Imagem") val imagem: Imagem? = null,
	@SerializedName("Categorias") val categorias: MutableList<CategoriasItem>? = null,
	@SerializedName("ModalidadesRetirada") val modalidadesRetirada: List<ModalidadesRetiradaItem>? = null,
	@SerializedName("CpfNota") val cpfNota: Boolean? = false,
	@SerializedName("TaxaServico") val taxaServico: TaxaServico? = null,
	@SerializedName("PossuiEntregaGratis") val possuiEntregaGratis: Boolean? = false,
	@SerializedName("ValorMinimoPedidoFreteGratis") val valorMinimoPedidoFreteGratis: Double? = 0.0,
	@SerializedName("Localizacao") val localizacao: Localizacao? = null,
	@SerializedName("FidelidadeModelosPontos") val fidelidadeModelosPontos: List<FidelidadeModeloPontos>? = null,
	@SerializedName("PontosUsuario") var pontosUsuario: Double? = 0.0,
	@SerializedName("FidelidadeBoostPontos") var fidelidadeBoostPontos: List<EstagioBoostPontos>? = null,
	@SerializedName("FidelidadeBoostIntervaloPontos") var fidelidadeBoostIntervaloPontos: List<EstagioBoostIntervaloPontos>? = null,
	@SerializedName("BoostPrimeiraCompra") var boostPrimeiraCompra: BoostPrimeiraCompra? = null
): Serializable

/**
 * Pictures of an establishment; logo is also the placeholder of its products.
 */
data class Imagem(
	@SerializedName("Logo") val logo: String? = ""
): Serializable

/**
 * Service fee: valor percent of the order, plus minimo, capped at maximo.
 */
data class TaxaServico(
	@SerializedName("TaxaId") val taxaId: Int? = null,
	@SerializedName("Valor") val valor: Double? = 0.0,
	@SerializedName("Minimo") val minimo: Double? = null,
	@SerializedName("Maximo") val maximo: Double? = null
): Serializable

/**
 * Delivery radius of the establishment and the user's distance from it.
 */
data class Localizacao(
	@SerializedName("Raio") val raio: Double? = 0.0,
	@SerializedName("Distancia") val distancia: Float? = 0.0f
): Serializable

/**
 * A loyalty points model; modeloPontos holds a ModeloPontosFidelidadeEnum value.
 */
data class FidelidadeModeloPontos(
	@SerializedName("FidelidadeModeloPontosId") val fidelidadeModeloPontosId: Int = 0,
	@SerializedName("ModeloPontos") val modeloPontos: Int? = 0,
	@SerializedName("ValorMinimo") val valorMinimo: Double? = 0.0,
	@SerializedName("Pontos") val pontos: Double? = 0.0
): Serializable

/**
 * First-purchase boost: an empty periodo means none applies; valor is added to the points.
 */
data class BoostPrimeiraCompra(
	@SerializedName("Periodo") val periodo: String? = "",
	@SerializedName("Valor") val valor: Double? = 0.0
): Serializable
