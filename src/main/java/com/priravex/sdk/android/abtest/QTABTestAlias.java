package com.priravex.sdk.android.abtest;

/**
 * QTABTest under another name, with no additions.
 */
public class QTABTestAlias extends QTABTest {
}
