package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Formats a value in Brazilian reais, e.g. 12.5 gives "R$ 12,50". The locale puts a non-breaking
 * space after the symbol; it becomes a plain space.
 */
fun formatCurrency(valor: Double): String {
    return NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(valor)
        .replace('\u00A0', ' ')
}

@JvmName("formatCurrencyValor")
fun Double.formatCurrency(): String = formatCurrency(this)

/**
 * Converts a "dd/MM/yyyy" date to the "yyyy-MM-dd" form E-goi expects. An empty or unparsable
 * date gives null.
 */
fun stringToDateEgoi(data: String): String? {
    val entrada = SimpleDateFormat("dd/MM/yyyy", Locale.US)
    entrada.isLenient = false
    return try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(entrada.parse(data)!!)
    } catch (e: ParseException) {
        null
    }
}

/**
 * Tints the view's compound drawables (icons beside its text) with the given color.
 */
fun tintDrawable(view: TextView, color: Int) {
    TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(color))
}
