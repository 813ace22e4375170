/*
 * Implements DiscoverService by building a fresh DiscoverFragment on every call to
 * getDiscoverFragment.
 */
package com.white.light.valvora.discover.impl

import androidx.fragment.app.Fragment

import com.white.light.valvora.discover.DiscoverFragment

import app.service.DiscoverService

class DiscoverServiceImpl : DiscoverService {

    override fun getDiscoverFragment(): Fragment {
        return DiscoverFragment()
    }
}
