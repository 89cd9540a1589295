package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * HubSpot deal properties of a purchase; property names are the HubSpot JSON keys.
 */
data class HubSpotNovaCompraProperties(
    var amount: String,
    var closedate: String,
    var dealname: String,
    var pipeline: String,
    var contact_id: String?
):Serializable
