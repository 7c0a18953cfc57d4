/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalrovan.seabattle.bluetooth.messages;

public class MessageUtils {
}
