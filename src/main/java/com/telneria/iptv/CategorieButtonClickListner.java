package com.telneria.iptv;

/**
 * Type of MainActivity's field catbcl, which nothing sets or uses.
 */
public class CategorieButtonClickListner {
}
