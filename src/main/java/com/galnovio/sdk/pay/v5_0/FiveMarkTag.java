/*
 * Declares an empty public class with no fields or methods.
 */
package com.galnovio.sdk.pay.v5_0;

public class FiveMarkTag {
}
