/*
 * Declares an empty data type with no fields and no behaviour.
 */
package com.android.baihong.data;

public class HomeData {
}
