/*
 * A final holder class with no members, whose private constructor blocks any instantiation from
 * outside.
 */
package com.priravex.sdk.android.abtest;

public final class QTABResourceIds {
    private QTABResourceIds() {}
}
