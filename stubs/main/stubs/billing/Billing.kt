// Stands in for the app store's billing service: every order stays unpaid until a test marks it paid.
package stubs.billing

object Billing {

    private val orders = HashMap<String, Long>()
    private val paid = HashSet<String>()

    fun createOrder(amount: Long) = "order-${orders.size + 1}".also { orders[it] = amount }

    fun isPaid(orderId: String) = orderId in paid

    fun markPaid(orderId: String) {
        paid += orderId
    }
}
