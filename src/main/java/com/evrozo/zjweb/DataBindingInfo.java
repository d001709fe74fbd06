/*
 * Empty public class in the app package; declares no fields or methods.
 */
package com.evrozo.zjweb;

public class DataBindingInfo {
}
