package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * E-goi e-commerce contact wrapper; the property name is the JSON key.
 */
data class ContatoEcommerceBase(
    var base: ContatoEcommerceEgoi
): Serializable
