/*
 * Entry point with an empty main; running it does nothing.
 */
package com.talmetec.app;

public class SendMailTLS {

  public static void main(String[] args) {
  }
}
