// Stands in for the store's billing: orders stay unpaid until a test marks them paid.
package stubs.billing

object Billing {
    private val orders = HashMap<String, Boolean>()

    fun createOrder(amount: Long) = "order-${orders.size + 1}-$amount".also { orders[it] = false }

    fun isPaid(orderId: String) = orders[orderId] == true

    fun markPaid(orderId: String) {
        orders[orderId] = true
    }
}
