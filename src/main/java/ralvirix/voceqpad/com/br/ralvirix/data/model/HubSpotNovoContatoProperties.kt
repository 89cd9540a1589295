/*
 * Holds a new contact's properties: identity, contact details and birth date, plus registration
 * date both as text and as a non-null Long.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * Only data_nascimento_formatada may be null; every other field must be supplied.
 */
data class HubSpotNovoContatoProperties (
    var email:  String,
    var firstname: String,
    var cpf: String,
    var lastname: String,
    var phone: String,
    var date_of_birth: String,
    var vqp_user_id: String,
    var external_user_id: String,
    var data_cadastro_vqp: String,
    var email_vcqp: String,
    var data_nascimento_formatada: Long?,
    var data_cadastro_vcqp: Long
):Serializable{}
