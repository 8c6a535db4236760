package com.zalderel.hcz.base;

/**
 * The single callback through which API results reach a listener as a ResponseMessage.
 */
public interface ResponseListener {
  public void response(ResponseMessage msg);
}
