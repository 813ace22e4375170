/*
 * Empty final class: declares no fields, methods or explicit constructors.
 */
package com.white.light.valvora;

public final class R$interpolator {}
