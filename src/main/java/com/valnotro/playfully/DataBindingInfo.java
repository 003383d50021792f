/*
 * Empty public class; it declares no fields, methods or constructors.
 */
package com.valnotro.playfully;

public class DataBindingInfo {
}
