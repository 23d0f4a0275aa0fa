package com.beltador.sdk;

/**
 * The account that the channel signed in.
 */
public class SDKUserInfo {
}
