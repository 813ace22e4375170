// Stands in for RevenueCat's small types (not served): ProductType, CustomerInfo, Offerings.
package com.revenuecat.purchases

enum class ProductType { SUBS, INAPP, UNKNOWN }

class CustomerInfo(val originalAppUserId: String)

class Offerings
