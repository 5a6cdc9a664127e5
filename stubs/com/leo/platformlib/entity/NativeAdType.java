// Stand-in for the LEO ad platform SDK's native ad request type.
package com.leo.platformlib.entity;

public class NativeAdType extends AdTypeObject {
}
