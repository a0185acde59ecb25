/*
 * Empty Serializable base that most value objects here extend, so lists of them can be passed as
 * List<DataItem>.
 */
package com.utils.vo;

import java.io.Serializable;

public class DataItem implements Serializable {

}
