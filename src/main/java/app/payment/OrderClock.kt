package app.payment

/** The client time an order is created at (OrderCreateRequest.ts), in epoch milliseconds. */
class OrderClock {
    fun now(): String = System.currentTimeMillis().toString()
}
