package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * An Android push token of an E-goi contact; property names are the E-goi JSON keys.
 */
data class EgoiToken(
    var app_id: String,
    var token: String
): Serializable
