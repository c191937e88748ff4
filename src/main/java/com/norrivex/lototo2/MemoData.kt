/*
 * Holds one memo string, which may be null, for a list row.
 */
package com.norrivex.lototo2

class MemoData(var memo: String?) {}
