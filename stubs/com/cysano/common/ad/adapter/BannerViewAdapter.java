package com.cysano.common.ad.adapter;

/** Stand-in for the in-house ad layer's ad wrapper; the stand-in ad layer serves no ads. */
public interface BannerViewAdapter {
}
