package com.white.light.valvora.skeleton

/**
 * 标记接口。
 */
interface ActivityMarker
