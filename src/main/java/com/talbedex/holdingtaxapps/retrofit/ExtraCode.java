/*
 * Empty public class with no fields or methods.
 */
package com.talbedex.holdingtaxapps.retrofit;

public class ExtraCode {
}
