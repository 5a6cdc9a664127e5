// Stand-in for the ad platform SDK (com.leo.platformlib)'s native ad request type.
package com.leo.platformlib.entity;

public class NativeAdType extends AdTypeObject {
}
