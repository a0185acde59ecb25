/*
 * Holds one item with an id, a drawable and a title; id starts at 0 and drawable at -1.
 */
package com.utils.vo;

public class PopVo extends DataItem {
    public int id = 0;
    public int drawable = -1;
    public String title;
}
