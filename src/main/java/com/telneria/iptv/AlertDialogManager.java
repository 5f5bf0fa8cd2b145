package com.telneria.iptv;

/**
 * Type of RegisterActivity's field alert, which is made and never used.
 */
public class AlertDialogManager {
}
