// Stand-in for com.parse.ParseException (Parse SDK stand-in: no Parse server here).
package com.parse;

public class ParseException extends Exception {
}
