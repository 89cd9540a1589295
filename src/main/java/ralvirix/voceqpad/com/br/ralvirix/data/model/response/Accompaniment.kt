/*
 * Gson reads an accompaniment from JSON keys like "Codigo" and "Valor", and value, groupId and
 * customizationTyoeId stay null when their keys are missing.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * PedidoItem holds a list of these under its "Acompanhamentos" key.
 */
data class Accompaniment(
	@SerializedName("Codigo")
	val code: String,
	@SerializedName("NomeItem")
	val name: String,
	@SerializedName("Valor")
	val value: Double?,
	@SerializedName("GrupoId")
	val groupId: Int?,
	@SerializedName("TipoCalculoCustomizacaoId")
	val customizationTyoeId: Int?
) : Serializable
