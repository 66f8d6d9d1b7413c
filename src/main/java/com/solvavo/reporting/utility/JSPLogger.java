/*
 * Declares an empty class with no fields or methods.
 */
package com.solvavo.reporting.utility;

public class JSPLogger {

}
