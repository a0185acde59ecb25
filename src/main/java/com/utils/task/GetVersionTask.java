/*
 * Declares an empty class with no fields or methods.
 */
package com.utils.task;

public class GetVersionTask {
}
