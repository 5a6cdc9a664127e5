// Stand-in for the ad platform SDK (com.leo.platformlib)'s ad request type.
package com.leo.platformlib.entity;

public class AdTypeObject {
}
