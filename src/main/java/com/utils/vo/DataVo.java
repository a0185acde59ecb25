/*
 * Serializable pair of an error code and its message, both kept as strings; it is not a DataItem.
 */
package com.utils.vo;

import java.io.Serializable;

public class DataVo implements Serializable {
	public String errorCode;
	public String errorInfo;
}
