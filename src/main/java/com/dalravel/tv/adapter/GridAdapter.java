package com.dalravel.tv.adapter;

/**
 * The adapter type a TVGridPagerItem pairs with its page of serial entries. Only that bean names
 * it, and nothing builds one, so it has no members.
 */
public class GridAdapter {
}
