package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * E-goi contact base fields; property names are the E-goi JSON keys. birth_date is "yyyy-MM-dd".
 */
data class ContatoEgoi(
    var status: String,
    var first_name: String?,
    var last_name: String?,
    var birth_date: String?,
    var email: String?,
    var cellphone: String?,
    var phone: String?,
    var push_token_android: List<EgoiToken>,
    var user_id_vqp: String? = null
): Serializable
