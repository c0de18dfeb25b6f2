/*
 * Declares no fields or methods; it provides only its type.
 */
package com.galnovio.sdk.pay.v4_3;

public class ThreeMarkTag {

}
