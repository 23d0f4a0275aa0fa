package com.beltador.sdk;

/**
 * The order that the game asks a channel to pay.
 */
public class PayParams {
}
