package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * A null data_nascimento_formatada (no valid birth date) is left out of the update.
 */
data class HubSpotAtualizarContatoProperties(
    var email:  String,
    var firstname: String,
    var lastname: String,
    var cpf: String,
    var phone: String,
    var date_of_birth: String,
    var vqp_user_id: String,
    var external_user_id: String,
    var email_vcqp: String,
    var data_nascimento_formatada: Long?
):Serializable{}
