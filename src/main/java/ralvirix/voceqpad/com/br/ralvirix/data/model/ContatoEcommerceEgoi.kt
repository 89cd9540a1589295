package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * E-goi contact reference in carts and orders; the property name is the JSON key.
 */
data class ContatoEcommerceEgoi(
    var contact_id: String
): Serializable
