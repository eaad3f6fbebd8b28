// Stand-in for com.parse.SaveCallback (Parse SDK stand-in).
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
