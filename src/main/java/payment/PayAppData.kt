package payment

import android.graphics.drawable.Drawable

/**
 * The payment-code apps that Settings lists: the label of each installed app mapped to its package, icon and
 * clone-state choice, and the name shown for the default payment app.
 */
data class PayAppData(
    var defaultName: String = "",
    val items: HashMap<String, Item> = HashMap()
) {
    data class Item(val packageName: String, val drawable: Drawable?, val stateChoice: Int)
}
