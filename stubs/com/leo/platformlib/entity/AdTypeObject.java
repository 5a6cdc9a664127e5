// Stand-in for the LEO ad platform SDK's ad request type.
package com.leo.platformlib.entity;

public class AdTypeObject {
}
