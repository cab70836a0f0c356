/*
 * A read-only record of an order id and whether it was paid.
 */
package app.cylatix.duome.entity

class RechargeDialogResultEntity(val orderId: String, val paid: Boolean)
