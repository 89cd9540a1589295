/*
 * Mutable holder for one restaurant's display text, service flags and map position; id and
 * typeMenuId have no defaults, so callers must pass them, possibly as null.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model

import com.google.android.gms.maps.model.LatLng

/**
 * This is a plain class, not a data class, so equals and hashCode compare by reference rather than
 * by field values.
 */
class RestaurantViewModel (
        var id: Int?,
        var image: String = "",
        var distance: String = "",
        var name: String = "",
        var addressStreet: String = "",
        var addressState: String = "",
        var isVoucherEnabled: Boolean = false,
        var isWithdrawEnabled: Boolean = false,
        var isdeliveryEnabled: Boolean = false,
        var location: LatLng? = null,
        var typeMenuId: Int?
)
