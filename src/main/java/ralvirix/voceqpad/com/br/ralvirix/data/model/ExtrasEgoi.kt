package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * An E-goi extra field value; property names are the E-goi JSON keys.
 */
data class ExtrasEgoi(
    var field_id: Int,
    var value: String
): Serializable
