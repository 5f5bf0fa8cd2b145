package com.telneria.iptv;

/**
 * Type of RegisterActivity's field cd, which nothing sets or uses.
 */
public class ConnectionDetector {
}
