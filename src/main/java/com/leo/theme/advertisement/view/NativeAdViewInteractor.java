/*
 * Empty interface declaring no methods, usable only as a marker type.
 */
package com.leo.theme.advertisement.view;

public interface NativeAdViewInteractor {
}
