package com.zalderel.hcz.base;

import java.io.Serializable;

/**
 * A serializable carrier for one API result. The fields are public and also have getters and
 * setters. `action` names the request, such as the tags MainService dispatches on, and `code` is
 * compared against "1" to decide whether the result is used. `data` holds the payload, whose type
 * depends on the action.
 */
public class ResponseMessage  implements Serializable {
  
  private static final long serialVersionUID = -3455320263080869503L;

  public String action;
  public String code;
  public Object data;
  public String message;
public Object extra;
  
  /**
   * @return the action
   */
public String getAction() {
	return action;
}

/**
 * @param action the action to set
 */
public void setAction(String action) {
	this.action = action;
}

/**
 * @return the code
 */
public String getCode() {
	return code;
}

/**
 * @param code the code to set
 */
public void setCode(String code) {
	this.code = code;
}

/**
 * @return the data
 */
public Object getData() {
	return data;
}

/**
 * @param data the data to set
 */
public void setData(Object data) {
	this.data = data;
}

/**
 * @return the message
 */
public String getMessage() {
	return message;
}

/**
 * @param message the message to set
 */
public void setMessage(String message) {
	this.message = message;
}

/**
 * @return the extra
 */
public Object getExtra() {
	return extra;
}

/**
 * @param extra the extra to set
 */
public void setExtra(Object extra) {
	this.extra = extra;
}

  
  
}
