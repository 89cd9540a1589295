/*
 * Holds one product record as read from JSON by Gson, with prices, packaging cost, delivery and
 * free-shipping flags, promotion state, loyalty points and reward links, and its list of side
 * items. Each annotated field takes its value from the JSON key named in its annotation, so the
 * JSON key can differ from the Kotlin property name. Implementing Serializable lets a whole
 * product, with its side items, be written by Java serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only categoriaId and pedidoRepetido have no key annotation, so Gson matches them by their own
 * field names. They are also the only var properties, which lets code set them after the object is
 * built. Being a data class, equality and copy take in every constructor property, acompanhamentos
 * and these two included.
 */
data class ProdutosItem(

	@field:SerializedName("Descricao")
	val descricao: String? = "",

	@field:SerializedName("Observacao")
	val observacao: String? = "",

	@field:SerializedName("Acompanhamentos")
	val acompanhamentos: List<AcompanhamentosItem>,

	@field:SerializedName("Id")
	val id: Int? = 0,

	@field:SerializedName("CodigoAdHoc")
	val codigoAdHoc: String? = "",

	@field:SerializedName("CupomId")
	val cupomId: Int? = 0,

	@field:SerializedName("Nome")
	val nome: String? = "",

	@field:SerializedName("Valor")
	val valor: Double = 0.0,

	@field:SerializedName("ValorPromocional")
	val valorPromocional: Double? = 0.0,

	@field:SerializedName("ValorEmbalagem")
	val valorEmbalagem: Double = 0.0,

	@field:SerializedName("Delivery")
	val delivery: Boolean = false,

	@field:SerializedName("StatusId")
	val statusId: Boolean = false,

	@field:SerializedName("Imagem")
	val imagem: String? = "",

	@field:SerializedName("ImagemPremio")
	val imagemPremio: String? = "",

	@field:SerializedName("PromocaoInativada")
	val promocaoInativada: Boolean? = false,

	@field:SerializedName("Promocional")
	val promocional: Boolean? = false,

	@field:SerializedName("Pontos")
	val pontos: Double? = 0.0,

	@field:SerializedName("Nivel")
	val nivel: Double? = 0.0,

	@field:SerializedName("FidelidadeModeloPontosId")
	val fidelidadeModeloPontosId: Int? = 0,

	@field:SerializedName("FidelidadeProdutoPremioId")
	val fidelidadeProdutoPremioId: Int? = 0,

	@field:SerializedName("ExibirApartirDe")
	val exibirApartirDe: Boolean? = false,

	@field:SerializedName("ValorApartirDe")
	val valorApartirDe: Double? = 0.0,

	var categoriaId: Int? = 0,

	@field:SerializedName("LimiteCompraProdutosCupom")
	val limiteCompraProdutosCupom: Int? = 0,

	@field:SerializedName("FreteGratis")
	val freteGratis: Boolean = false,

	@field:SerializedName("FidelidadeBeneficioId")
	val fidelidadeBeneficioId: Int? = 0,

	@field:SerializedName("BeneficioAtivo")
	val beneficioAtivo: Boolean? = false,

	@field:SerializedName("QuantidadeUsosDisponiveis")
	val quantidadeUsosDisponiveis: Int? = 0,

	var pedidoRepetido: Boolean? = false

):Serializable
