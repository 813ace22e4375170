/*
 * Holds the pooling-container listeners stored in one view's tag.
 */
package app.view2

import androidx.customview.poolingcontainer.PoolingContainerListener as RequestStatus

class CallbackTag {
    @JvmField
    val callbacks: ArrayList<RequestStatus> = ArrayList<RequestStatus>()
}
